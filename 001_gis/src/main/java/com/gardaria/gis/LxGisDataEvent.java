/*
 * AWT event fired by an LxGisData. Its source is that data and its ID is one of the four
 * constants.
 */
package com.gardaria.gis;

import java.awt.AWTEvent;

public class LxGisDataEvent extends AWTEvent {

    public static final int LAYER_ADDED = 1;
    public static final int LAYER_CHANGED = 2;
    public static final int BOUNDS_CHANGED= 3;
    public static final int LAYER_REMOVED = 4;


    public LxGisDataEvent (LxGisData wd, int typ) {
        super (wd,typ);
    }

}
