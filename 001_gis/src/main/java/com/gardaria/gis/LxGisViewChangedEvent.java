/*
 * An AWT event whose source is an LxGisView and whose id is one of the eight integer kinds
 * declared here, from DATA_CHANGED at 0 to TILE_REFRESHED at 7.
 */
package com.gardaria.gis;

import java.awt.AWTEvent;

public class LxGisViewChangedEvent extends AWTEvent {
    public static final int DATA_CHANGED = 0;
    public static final int TRANSFORMATION_CHANGED = 1;
    public static final int LAYER_VISIBILITY_CHANGED = 2;
    public static final int LAYER_ADDED = 3;
    public static final int DATA_LOADED = 4;
    public static final int ZOOM_FACTOR_CHANGED = 5;
    public static final int TILE_LOADED = 6;
    public static final int TILE_REFRESHED = 7;

    public LxGisViewChangedEvent(LxGisView gisView, int type) {
        super(gisView, type);
    }
}
