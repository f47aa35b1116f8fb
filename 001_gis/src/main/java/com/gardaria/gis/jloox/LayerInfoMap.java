/*
 * Maps the layers of a view's data to their LayerInfo by layer index, using as key the layer
 * object that the view's data returns for that index.
 */
package com.gardaria.gis.jloox;

import com.gardaria.gis.LxGisView;

import java.util.HashMap;

class LayerInfoMap extends HashMap
{
    private LxGisView _view;

    public LayerInfoMap(LxGisView view)
    {
        _view = view;
    }

    public LayerInfo getLayerInfo(int index)
    {
        // An out-of-range index gives null without calling getLayer; null also comes back for a
        // layer with no stored entry.
        if (index<0 || index>=_view.getData().getLayerCount()) return null;

        return (LayerInfo)get(_view.getData().getLayer(index));
    }

    public void putLayerInfo(int index, LayerInfo lyInfo)
    {
        put(_view.getData().getLayer(index), lyInfo);
    }
}
