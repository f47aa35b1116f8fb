/*
 * Loads LxGisData from one or several object streams while a dialog shows the elapsed seconds and
 * the object count, refreshed by a one-second Swing timer. Each read calls showDialog before
 * loading and hideDialog afterwards. hideDialog stops the timer, posts a final count and appends
 * FINISHED.
 */
package com.gardaria.gis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;

public class LxGisDumpReader implements ActionListener {
    LxGisData _data;

    JTextField _lab;
    long _startTime;

    final Timer _timer = new Timer (1000,this);
    final JDialog _dial = new JDialog();

    public LxGisDumpReader () {
        super();
        _data = null;
    }

    /**
     * Elapsed time is rounded down to whole seconds but shown as at least 1, so 400 ms shows 1 and
     * 2500 ms shows 2. The count stays 0 until _data exists.
     */
    public void actionPerformed (ActionEvent a) {
        int diff = (int)((new Date().getTime()-_startTime)/1000.0);
        if (diff == 0)
            diff = 1;
        int count = 0;
        if (_data != null)
            count = _data.getTotalObjectCount();

        _lab.setText (""+diff+" seconds\n"+count+" objects managed");
    }

    void showDialog () {
        _lab = new JTextField ("000 seconds\n0000000 objects managed");
        _lab.setEnabled (false);
        _lab.setBackground (_dial.getBackground());
        _dial.getContentPane().add (_lab);
        _dial.pack();
        _dial.setVisible(true);
        LxGisData.freeMemoryNow(null);
        _timer.start();
        _startTime = (new Date()).getTime();
    }

    void hideDialog () {
        _timer.stop();
        // The event argument is never read, so a direct call with null gives one last label update
        // after the timer stops.
        actionPerformed(null);
        LxGisData.freeMemoryNow(null);
        _lab.setText (_lab.getText()+"\n FINISHED");
        _dial.pack();
    }

    /** Reads all headers first, then the components of every stream; a failed read is thrown */
    public void read (ObjectInputStream[] s) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        try {
            showDialog();
            int n = s.length;
            _data = new LxGisData ();
            // All headers are read before any components.
            for (int i = 0; i < n; i++) {
                _dial.setTitle("LxGis Reading Header "+s[i]);
                _data.readHeader (s[i]);
            }
            for (int i = 0; i < n; i++) {
                _dial.setTitle("LxGis Loading "+s[i]);
                // Set before readComponents for each stream: stream 0 gets 1000 and stream 1 gets
                // 2000.
                _data._layerOffset = 1000*(i+1); // the layer table that the header of file i built
                _data.readComponents (s[i]);
            }
            hideDialog();
        } catch (Exception ex){
            hideDialog();
            throw ex;
        }
    }

    public void read (ObjectInputStream s) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        showDialog();
        _dial.setTitle("LxGis Dump Loading"+s);
        try {
            _data = new LxGisData (s);
        } finally {
            hideDialog();
        }
    }

    public LxGisData getData () {
        return _data;
    }
}
