package com.gardaria.gis;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class LxGisDataGroup implements Enumeration {
    final LxGisVector _objectHeap;

    public LxGisDataGroup (int size) {
        _objectHeap = new LxGisVector (size);
    }

    public void addObject (LxGisComponent o) {

        _objectHeap.add (o);
    }
    public void removeObject (LxGisComponent o) {

        int i = _objectHeap.indexOf (o);
        if (i < 0) return;
        _objectHeap.removeElementAt (i);
		// A running enumeration keeps its place: its bound shrinks only for an element within it,
		// and its index only for one already returned.
		if (i < _sz) _sz--;
		if (i < _idx) _idx--;
    }


    public int getObjectCount () {
        return _objectHeap.size();
    }

    /** Restarts the enumeration over the objects; the group itself is the enumeration */
    public Enumeration elements () {
		_sz = _objectHeap.size();
		_idx = 0;
		return this;
    }
    int _sz = 0;
    int _idx = 0;
    
    public boolean hasMoreElements ()  {
		if (_idx < _sz) return true; else return false;
    }
	
    public Object nextElement () throws NoSuchElementException {
        if (_idx < _sz)
        	return _objectHeap.get(_idx++);
        else
        	return null;
    }
	
	public boolean contains (LxGisComponent o) {
		return _objectHeap.contains (o);
	}
}
