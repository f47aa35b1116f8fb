/*
 * Gives the rectangle element; the four constructors pass an optional parent container and
 * optional starting bounds on to LxAbstractRectangle.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A plain rectangle.
 **/
public class LxRectangle extends LxAbstractRectangle {

  public LxRectangle() {
  }

  public LxRectangle(LxContainer parent) {
    super(parent);
  }

  public LxRectangle(Rectangle2D bounds) {
    super(bounds);
  }

  public LxRectangle(LxContainer parent, Rectangle2D bounds) {
    super(parent, bounds);
  }
}
// end of class
