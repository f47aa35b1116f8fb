package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Vector;

/**
 * A straight line from point 1 to point 2, both (0,0) at first.
 **/
public abstract class LxAbstractLine extends LxPathElement {

  public LxAbstractLine() {
    this(null);
  }

  /** Makes the line, adds it to the parent (if any) and gives it the default arrow. */
  public LxAbstractLine(LxContainer parent) {
    super("LxAbstractLine", parent, false);
    Vector v = new Vector();
    v.add(new double[2]);
    v.add(new double[2]);
    _setPath(v, new BitSet(), false, false);
    _setDefaultLineArrow();
  }

  public Point2D getPoint1() {
    return _point(0);
  }

  public Point2D getPoint2() {
    return _point(1);
  }

  public void setPoint1(double x, double y) {
    _setPoint(0, x, y);
  }

  public void setPoint2(double x, double y) {
    _setPoint(1, x, y);
  }
}
// end of class
