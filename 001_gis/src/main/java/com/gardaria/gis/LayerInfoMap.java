/*
 * Keys LayerInfo by the layer object taken from the view's data, so callers can address settings
 * by layer index.
 */
package com.gardaria.gis;

import java.util.HashMap;

class LayerInfoMap extends HashMap {

    private LxGisView _view;


    public LayerInfoMap (LxGisView view) {
	super();
	_view = view;
    }

    public LayerInfo getLayerInfo (int layer){
        // An index out of range returns null without calling getLayer.
        if (layer < 0 || layer >= _view.getData().getLayerCount() ){
            return null;
        }
	return (LayerInfo)this.get(_view.getData().getLayer(layer));
    }

    public void putLayerInfo (int layer, LayerInfo lInfo){
        this.put(_view.getData().getLayer(layer), lInfo);
    }
}
