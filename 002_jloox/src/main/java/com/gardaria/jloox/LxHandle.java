package com.gardaria.jloox;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A handle of a component, placed at a fraction of the component's width and
 * height from its centre: (0.5, 0) is the middle of the right side. A
 * resizing handle moves the side(s) it lies on when dragged; a handle of a
 * path point moves its point.
 **/
public class LxHandle implements Serializable {

  private final Point2D _fraction;

  private LxComponent _component;

  private boolean _visible = true;

  private boolean _resizes = true;

  public LxHandle(Point2D fraction) {
    _fraction = new Point2D.Double(fraction.getX(), fraction.getY());
  }

  /** Returns the fraction of the width from the centre (may be NaN). */
  public double getCenterX() {
    return _fraction.getX();
  }

  /** Returns the fraction of the height from the centre (may be NaN). */
  public double getCenterY() {
    return _fraction.getY();
  }

  /**
   * Returns the position of the handle in the graph, a NaN fraction counting
   * as the centre; null when the handle belongs to no component.
   **/
  public Point2D getLocation() {
    LxComponent c = _component;
    if (c == null) {
      return null;
    }
    double fx = Double.isNaN(getCenterX()) ? 0 : getCenterX();
    double fy = Double.isNaN(getCenterY()) ? 0 : getCenterY();
    return new Point2D.Double(c.getCenterX() + fx * c.getWidth(), c.getCenterY() + fy * c.getHeight());
  }

  public LxComponent getComponent() {
    return _component;
  }

  public boolean isVisible() {
    return _visible;
  }

  public void setVisible(boolean v) {
    _visible = v;
  }

  public boolean isResizes() {
    return _resizes;
  }

  public void setResizes(boolean v) {
    _resizes = v;
  }

  void _setComponent(LxComponent c) {
    _component = c;
  }

  void _setFraction(double fx, double fy) {
    _fraction.setLocation(fx, fy);
  }

  /** The user dragged the handle by dx, dy graph units. */
  void _fireDragged(LxAbstractView view, MouseEvent e, double dx, double dy) {
    if (_component != null) {
      _component._handleDragged(this, dx, dy);
    }
  }

  /** The user released the handle: the views show the final state. */
  void _fireReleased(LxAbstractView view, MouseEvent e) {
    if (_component != null) {
      _component._changed();
    }
  }
}
// end of class
