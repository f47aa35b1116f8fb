/*
 * Holds the display settings of one layer: visibility, whether it is drawn in front, a visible
 * scale range and an overview visibility code, as plain mutable fields with getters and setters.
 */
package com.gardaria.gis.jloox;

class LayerInfo
{
  private boolean _visibleLayer;
  private boolean _onFrontLayer;
  private double _minScale;
  private double _maxScale;
  /**
   * Integer code stored as given; no value is checked here.
   */
  private int _layerVisibleOverview;

  /**
   * Defaults are visible, not in front, both scale bounds at 0.0 and an overview code of 0.
   */
  public LayerInfo()
  {
    _visibleLayer = true;
    _onFrontLayer = false;
    _minScale = 0.0;
    _maxScale = 0.0;
    _layerVisibleOverview = 0;
  }

  public LayerInfo(boolean visibleLayer, boolean onFrontLayer, double minScale, double maxScale, int layerVisibleOverview)
  {
    _visibleLayer = visibleLayer;
    _onFrontLayer = onFrontLayer;
    _minScale = minScale;
    _maxScale = maxScale;
    _layerVisibleOverview = layerVisibleOverview;
  }

  public void setVisible(boolean v)
  {
     _visibleLayer = v;
  }

  public boolean isVisible()
  {
    return _visibleLayer;
  }

  public void setOnFront(boolean o)
  {
     _onFrontLayer = o;
  }

  public boolean isOnFront()
  {
    return _onFrontLayer;
  }

  public void setMinScaleVisible(double min)
  {
     _minScale = min;
  }

  public double getMinScaleVisible()
  {
    return _minScale;
  }

  public void setMaxScaleVisible(double max)
  {
     _maxScale = max;
  }

  public double getMaxScaleVisible()
  {
    return _maxScale;
  }

  public void setOverviewVisibility(int v)
  {
     _layerVisibleOverview = v;
  }

  public int getOverviewVisibility()
  {
    return _layerVisibleOverview;
  }
}
