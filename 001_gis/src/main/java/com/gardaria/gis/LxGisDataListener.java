/*
 * Callback that LxGisCanvas registers to track added and removed layers.
 */
package com.gardaria.gis;

public interface LxGisDataListener {
    public void dataChanged (LxGisDataEvent ev);
}
