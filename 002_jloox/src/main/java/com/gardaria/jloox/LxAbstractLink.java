package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A line joining two handles of other components, by default their centre
 * handles: handle 1 is the source end, handle 2 the target end. Its bounds
 * follow its ends.
 **/
public abstract class LxAbstractLink extends LxElement {

  private LxHandle _handle1;

  private LxHandle _handle2;

  public LxAbstractLink() {
    this(null, null, null);
  }

  public LxAbstractLink(LxContainer parent) {
    this(parent, null, null);
  }

  /** Joins the centres of from and to (either may be null), then adds the link to the parent. */
  public LxAbstractLink(LxContainer parent, LxComponent from, LxComponent to) {
    LxHandle h = new LxHandle(new Point2DDouble());
    h.setVisible(false);
    h.setResizes(false);
    _addHandle(h, false);
    _handle1 = (from == null) ? null : from.getHandle(0);
    _handle2 = (to == null) ? null : to.getHandle(0);
    if (parent != null) {
      parent.add(this);
    }
  }

  public LxHandle getHandle1() {
    return _handle1;
  }

  public void setHandle1(LxHandle h) {
    _handle1 = h;
    _changed();
  }

  public LxHandle getHandle2() {
    return _handle2;
  }

  public void setHandle2(LxHandle h) {
    _handle2 = h;
    _changed();
  }

  /** Takes the bounds spanned by the ends, when both are on a component. */
  private void _follow() {
    Point2D a = (_handle1 == null) ? null : _handle1.getLocation();
    Point2D b = (_handle2 == null) ? null : _handle2.getLocation();
    if (a != null && b != null) {
      _setBoundsQuiet(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
          Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
    }
  }

  public double getX() {
    _follow();
    return super.getX();
  }

  public double getY() {
    _follow();
    return super.getY();
  }

  public double getWidth() {
    _follow();
    return super.getWidth();
  }

  public double getHeight() {
    _follow();
    return super.getHeight();
  }

  /** Returns the line from the source end to the target end. */
  public Shape getShape() {
    Point2D a = (_handle1 == null) ? null : _handle1.getLocation();
    Point2D b = (_handle2 == null) ? null : _handle2.getLocation();
    return (a == null || b == null) ? new Line2D.Double() : new Line2D.Double(a, b);
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
    LxHandle[] ends = { _handle1, _handle2 };
    for (int i = 0; i < 2; i++) {
      LxComponent c = (ends[i] == null) ? null : ends[i].getComponent();
      LxSaveUtils.writeReference(out, c);
      LxSaveUtils.writeInt(out, (c == null) ? -1 : c._handles.indexOf(ends[i]));
    }
    LxSaveUtils.writeEndOfPart(out);
  }

  /** Reads what saveAsJLX wrote; the ends are found once the whole graph is read. */
  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);
    final String ref1 = LxSaveUtils.readReference(in);
    final int index1 = LxSaveUtils.readInt(in);
    final String ref2 = LxSaveUtils.readReference(in);
    final int index2 = LxSaveUtils.readInt(in);
    LxSaveUtils.readEndOfPart(in);
    LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
      public void run() throws IOException {
        setHandle1(_end(ref1, index1));
        setHandle2(_end(ref2, index2));
      }
    });
  }

  private LxHandle _end(String ref, int index) throws IOException {
    LxComponent c = LxSaveUtils.getComponentByReference(getGraph(), ref);
    if (c == null) {
      return null;
    }
    if (index < 0 || index >= c.getHandleCount()) {
      throw new IOException("JLX: no handle " + index + " on " + c.getClass().getName());
    }
    return c.getHandle(index);
  }
}
// end of class
