package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Vector;

/**
 * A succession of straight lines through its points; none at first.
 **/
public abstract class LxAbstractPolyline extends LxPathElement {

  public LxAbstractPolyline() {
    this(null);
  }

  /** Makes the polyline, adds it to the parent (if any) and gives it the default arrow. */
  public LxAbstractPolyline(LxContainer parent) {
    super("LxAbstractPolyline", parent, false);
    _setDefaultLineArrow();
  }

  public int getPointCount() {
    return getPathSegmentCount();
  }

  public Point2D getPoint(int i) {
    return _point(i);
  }

  /** Sets the points: x0, y0, x1, y1... */
  public void setPoints(double[] xy) {
    Vector v = new Vector();
    for (int i = 0; i + 1 < xy.length; i += 2) {
      v.add(new double[] { xy[i], xy[i + 1] });
    }
    _setPath(v, new BitSet(), isClosed(), true);
  }
}
// end of class
