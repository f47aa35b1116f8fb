package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

/**
 * The graphic attributes of an element: line colour, dashes (null for a
 * solid line), thickness, fill paint (null for none) and transparency (0
 * opaque to 1 invisible).
 **/
public abstract class LxAbstractStyle implements Serializable {

  private Color _lineColor;

  private float[] _lineDashes;

  private float _lineThickness;

  private Paint _paint;

  private float _transparency;

  public Color getLineColor() {
    return _lineColor;
  }

  public void setLineColor(Color c) {
    _lineColor = c;
  }

  public float[] getLineDashes() {
    return _lineDashes;
  }

  public void setLineDashes(float[] d) {
    _lineDashes = d;
  }

  public float getLineThickness() {
    return _lineThickness;
  }

  public void setLineThickness(float t) {
    _lineThickness = t;
  }

  public Paint getPaint() {
    return _paint;
  }

  public void setPaint(Paint p) {
    _paint = p;
  }

  public float getTransparency() {
    return _transparency;
  }

  public void setTransparency(float t) {
    _transparency = t;
  }
}
// end of class
