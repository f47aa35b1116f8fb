package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A rectangle, with its centre handle (0) and eight resizing handles: 1 top,
 * 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left, 8
 * top-left. An opaque rectangle is filled with its paint and hit anywhere
 * inside; a rectangle that is not opaque only by its line.
 **/
public abstract class LxAbstractRectangle extends LxElement {

  /** The fractions of the handles, x then y. */
  private static final double[] HANDLES = { 0, 0, 0, -0.5, 0.5, -0.5, 0.5, 0, 0.5, 0.5, 0, 0.5,
      -0.5, 0.5, -0.5, 0, -0.5, -0.5 };

  private boolean _opaque = true;

  public LxAbstractRectangle() {
    this(null, null);
  }

  public LxAbstractRectangle(LxContainer parent) {
    this(parent, null);
  }

  public LxAbstractRectangle(Rectangle2D bounds) {
    this(null, bounds);
  }

  /** Makes the rectangle with the bounds (if any), then adds it to the parent (if any). */
  public LxAbstractRectangle(LxContainer parent, Rectangle2D bounds) {
    for (int i = 0; i < HANDLES.length; i += 2) {
      LxHandle h = new LxHandle(new Point2DDouble(HANDLES[i], HANDLES[i + 1]));
      if (i == 0) {
        h.setVisible(false);
        h.setResizes(false);
      }
      _addHandle(h, false);
    }
    if (bounds != null) {
      setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }
    if (parent != null) {
      parent.add(this);
    }
  }

  public boolean isOpaque() {
    return _opaque;
  }

  public void setOpaque(boolean v) {
    _opaque = v;
    _changed();
  }

  public void paint(Graphics2D g) {
    _paintShape(g, getBounds2D(), _opaque);
  }

  public boolean contains(double x, double y) {
    return _hits(getBounds2D(), x, y, _opaque);
  }

  /** Lets the user drag out a rectangle of the class in the view. */
  public static void createInteractively(Class rectangleClass, LxAbstractView view) {
    view._createInteractively(rectangleClass);
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
    LxSaveUtils.writeBoolean(out, _opaque);
    LxSaveUtils.writeEndOfPart(out);
  }

  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);
    _opaque = LxSaveUtils.readBoolean(in);
    LxSaveUtils.readEndOfPart(in);
  }
}
// end of class
