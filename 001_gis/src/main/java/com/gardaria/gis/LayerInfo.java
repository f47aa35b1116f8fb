/*
 * Holds the display settings for one layer: a visible flag, a front flag, minimum and maximum
 * scales, and an overview visibility value. Each setting is read and written through plain
 * accessors that do no checks.
 */
package com.gardaria.gis;

class LayerInfo {
    private boolean _visibleLayer;
    private boolean _onFrontLayer;
    /**
     * LxGisCanvas.isLayerVisible treats 0 as no limit. For example, min 0 and max 5000 hide the
     * layer only at scales above 5000.
     */
    private double  _minScale;
    private double  _maxScale;

	private int  _layerVisibleOverview;

    /**
     * The defaults give a visible layer that is not on front, has no scale limits and has overview
     * value 0. LxGisCanvas creates one for each layer that has no info yet.
     */
    public LayerInfo (){
	_visibleLayer	= true;
	_onFrontLayer	= false;
	_minScale		= 0;
	_maxScale		= 0;
	_layerVisibleOverview = 0;
    }

    public LayerInfo (boolean bVis, boolean bFront, double minScale, double maxScale, int iOverview) {
	_visibleLayer	= bVis;
            _onFrontLayer	= bFront;
            _minScale		= minScale;
            _maxScale		= maxScale;
	_layerVisibleOverview = iOverview;
    }

    public void setVisible (boolean bVisibleLayer){
	_visibleLayer = bVisibleLayer;
    }

    public boolean isVisible (){
	return _visibleLayer;
    }

    public void setOnFront (boolean bOnFrontLayer){
	_onFrontLayer = bOnFrontLayer;
    }

    public boolean isOnFront (){
	return _onFrontLayer;
    }

    public void setMinScaleVisible (double minScale){
	_minScale = minScale;
    }

    public double getMinScaleVisible (){
	return _minScale;
    }

    public void setMaxScaleVisible (double maxScale){
	_maxScale = maxScale;
    }

    public double getMaxScaleVisible (){
	return _maxScale;
    }

	public void setOverviewVisibility(int iVisibility) {
		_layerVisibleOverview = iVisibility;
	}

	public int getOverviewVisibility() {
		return _layerVisibleOverview;
	}
}
