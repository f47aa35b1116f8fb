package com.gardaria.jloox;

/**
 * A plain polyline.
 **/
public class LxPolyline extends LxAbstractPolyline {

  public LxPolyline() {
  }

  public LxPolyline(LxContainer parent) {
    super(parent);
  }
}
// end of class
