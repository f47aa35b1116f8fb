package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * A point in double precision, (0,0) by default.
 **/
public class Point2DDouble extends Point2D.Double {

  public Point2DDouble() {
  }

  public Point2DDouble(double x, double y) {
    super(x, y);
  }
}
// end of class
