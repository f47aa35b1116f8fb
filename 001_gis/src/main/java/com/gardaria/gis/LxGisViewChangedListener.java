/*
 * A single-method callback interface that receives an LxGisViewChangedEvent.
 */
package com.gardaria.gis;

public interface LxGisViewChangedListener {
    public void viewChanged (LxGisViewChangedEvent e);
}
