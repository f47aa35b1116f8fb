package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An element drawn along a path of segments, open or closed. Segment 0 moves
 * to the start; each other segment is a move (starting a new piece that is not
 * joined to the previous one), a line, a quadratic curve or a cubic curve to
 * its end point. The segment data hold the end point first, then
 * the control points. The bounds enclose every point, control points
 * included. Handle 0 is the centre; handle i+1 moves the end point of segment
 * i. Arrow heads (see LxArrowElement) are drawn at the ends.
 **/
public abstract class LxPathElement extends LxElement implements LxArrowElement {

  /** The segments, double[] of 2, 4 or 6 absolute values; never changed in place. */
  private Vector _segments = new Vector();

  /** The indices of the segments after the first that are moves; never changed in place. */
  private BitSet _moves = new BitSet();

  private boolean _closed;

  /** The arrow, made when first set. */
  private Arrow _arrow;

  /**
   * Makes an empty path, then adds it to the parent (if any).
   * 
   * @param className
   *          the identifier of the kind of path (unused by the model)
   * @param closed
   *          whether the path is closed
   **/
  protected LxPathElement(String className, LxContainer parent, boolean closed) {
    _closed = closed;
    _updateHandles();
    if (parent != null) {
      parent.add(this);
    }
  }

  /** Opens or closes the path. */
  public static class OpenCloseAction extends LxAbstractAction {

    private final LxPathElement _path;

    public OpenCloseAction(LxPathElement path) {
      super("toggle-open-polyline", "Open/Close", "Opens or closes the path", null, true);
      _path = path;
    }

    /** Opens a closed path or closes an open one, as one undoable step. */
    public void processAction(ActionEvent e) {
      _path.setClosed(!_path.isClosed());
      if (_path.getGraph() != null) {
        _path.getGraph().finishUndoEdit();
      }
    }
  }

  public boolean isClosed() {
    return _closed;
  }

  public void setClosed(boolean closed) {
    if (closed != _closed) {
      _setPath(_segments, _moves, closed, true);
    }
  }

  public int getPathSegmentCount() {
    return _segments.size();
  }

  private double[] _segment(int i) {
    return (double[]) _segments.get(i);
  }

  /** Returns the 2, 4 or 6 values of segment i as offsets from the centre. */
  public float[] getPathSegmentData(int i) {
    double[] s = _segment(i);
    float[] d = new float[s.length];
    for (int j = 0; j < s.length; j++) {
      d[j] = (float) (s[j] - ((j % 2 == 0) ? getCenterX() : getCenterY()));
    }
    return d;
  }

  /** Makes segment i a move or a line to the absolute point (x,y). */
  public void replacePath(float x, float y, int i) {
    _replace(i, new float[] { x, y });
  }

  /**
   * Makes segment i a quadratic curve to the absolute point (x,y); the control
   * point is an offset from the centre, as getPathSegmentData gives it.
   **/
  public void replacePath(float x, float y, float cx, float cy, int i) {
    _replace(i, new float[] { x, y, cx, cy });
  }

  /**
   * Makes segment i a cubic curve to the absolute point (x,y); the control
   * points are offsets from the centre, as getPathSegmentData gives them.
   **/
  public void replacePath(float x, float y, float c1x, float c1y, float c2x, float c2y, int i) {
    _replace(i, new float[] { x, y, c1x, c1y, c2x, c2y });
  }

  private void _replace(int i, float[] d) {
    double[] s = new double[d.length];
    for (int j = 0; j < d.length; j++) {
      s[j] = d[j] + ((j < 2) ? 0 : (j % 2 == 0) ? getCenterX() : getCenterY());
    }
    Vector v = new Vector(_segments);
    v.set(i, s);
    BitSet m = (BitSet) _moves.clone();
    m.set(i, _moves.get(i) && (d.length == 2));
    _setPath(v, m, _closed, true);
  }

  /** Returns the end point of segment i. */
  Point2D _point(int i) {
    double[] s = _segment(i);
    return new Point2D.Double(s[0], s[1]);
  }

  /** Moves the end point of segment i to (x,y). */
  void _setPoint(int i, double x, double y) {
    double[] s = _segment(i).clone();
    s[0] = x;
    s[1] = y;
    Vector v = new Vector(_segments);
    v.set(i, s);
    _setPath(v, _moves, _closed, true);
  }

  /**
   * Takes the path of the shape (absolute coordinates). A move after the
   * first one starts a new piece; a close closes the path.
   **/
  public void setPath(Shape shape) {
    Vector v = new Vector();
    BitSet m = new BitSet();
    boolean closed = false;
    float[] c = new float[6];
    for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
      switch (it.currentSegment(c)) {
      case PathIterator.SEG_CLOSE:
        closed = true;
        break;
      case PathIterator.SEG_QUADTO:
        v.add(new double[] { c[2], c[3], c[0], c[1] });
        break;
      case PathIterator.SEG_CUBICTO:
        v.add(new double[] { c[4], c[5], c[0], c[1], c[2], c[3] });
        break;
      case PathIterator.SEG_MOVETO:
        m.set(v.size(), !v.isEmpty());
        // falls through
      default:
        v.add(new double[] { c[0], c[1] });
      }
    }
    _setPath(v, m, closed, true);
  }

  /** Returns the path, in absolute coordinates. */
  public Shape getShape() {
    Path2D.Double p = new Path2D.Double();
    for (int i = 0; i < _segments.size(); i++) {
      double[] s = _segment(i);
      if (i == 0 || _moves.get(i)) {
        p.moveTo(s[0], s[1]);
      } else if (s.length == 2) {
        p.lineTo(s[0], s[1]);
      } else if (s.length == 4) {
        p.quadTo(s[2], s[3], s[0], s[1]);
      } else {
        p.curveTo(s[2], s[3], s[4], s[5], s[0], s[1]);
      }
    }
    if (_closed && !_segments.isEmpty()) {
      p.closePath();
    }
    return p;
  }

  /**
   * Sets the segments and closure, then the bounds and handles; the change
   * can be undone in the graph when undo is set.
   **/
  void _setPath(final Vector segments, final BitSet moves, final boolean closed, boolean undo) {
    final Vector oldSegments = _segments;
    final BitSet oldMoves = _moves;
    final boolean oldClosed = _closed;
    Rectangle2D r = getStrokedBounds2D();
    _segments = segments;
    _moves = moves;
    _closed = closed;
    _updateBounds();
    _updateHandles();
    if (undo) {
      addUndoEdit(new AbstractUndoableEdit() {
        public void undo() {
          super.undo();
          _setPath(oldSegments, oldMoves, oldClosed, false);
        }

        public void redo() {
          super.redo();
          _setPath(segments, moves, closed, false);
        }
      });
    }
    fireComponentMorphed(r);
  }

  /** Sets the bounds to enclose every point. */
  private void _updateBounds() {
    if (_segments.isEmpty()) {
      return;
    }
    double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
    for (int i = 0; i < _segments.size(); i++) {
      double[] s = _segment(i);
      for (int j = 0; j < s.length; j += 2) {
        x1 = Math.min(x1, s[j]);
        x2 = Math.max(x2, s[j]);
        y1 = Math.min(y1, s[j + 1]);
        y2 = Math.max(y2, s[j + 1]);
      }
    }
    _setBoundsQuiet(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Gives the path its centre handle and one handle per segment end point,
   * placed where the points are (a NaN fraction along an axis of no size).
   **/
  private void _updateHandles() {
    int n = _segments.size();
    if (getHandleCount() != n + 1) {
      for (int i = getHandleCount() - 1; i >= 0; i--) {
        getHandle(i)._setComponent(null);
      }
      _handles.clear();
      for (int i = 0; i < n; i++) {
        LxHandle h = new LxHandle(new Point2DDouble());
        h.setResizes(false);
        _addHandle(h, false);
      }
      // a subclass may have put the centre handle first already
      if (getHandleCount() == n) {
        LxHandle h = new LxHandle(new Point2DDouble());
        h.setResizes(false);
        h.setVisible(false);
        h._setComponent(this);
        _handles.add(0, h);
      }
    }
    for (int i = 0; i < n; i++) {
      double[] s = _segment(i);
      getHandle(i + 1)._setFraction((s[0] - getCenterX()) / getWidth(), (s[1] - getCenterY()) / getHeight());
    }
  }

  /** Scales and moves the points from the old bounds to the new ones. */
  void _boundsChanged(Rectangle2D old) {
    double sx = (old.getWidth() == 0) ? 1 : getWidth() / old.getWidth();
    double sy = (old.getHeight() == 0) ? 1 : getHeight() / old.getHeight();
    Vector v = new Vector();
    for (int i = 0; i < _segments.size(); i++) {
      double[] s = _segment(i).clone();
      for (int j = 0; j < s.length; j += 2) {
        s[j] = getX() + (s[j] - old.getX()) * sx;
        s[j + 1] = getY() + (s[j + 1] - old.getY()) * sy;
      }
      v.add(s);
    }
    _segments = v;
    _updateBounds();
    _updateHandles();
  }

  /** A handle of a point moves its point, unless the path is locked or not user-resizable. */
  void _handleDragged(LxHandle h, double dx, double dy) {
    int i = _handles.indexOf(h) - 1;
    if (i < 0 || i >= _segments.size()) {
      super._handleDragged(h, dx, dy);
    } else if (!isLocked() && isUserResizable()) {
      double[] s = _segment(i);
      _setPoint(i, s[0] + dx, s[1] + dy);
    }
  }

  public int getLineArrow() {
    return (_arrow == null) ? 0 : _arrow.getLineArrow();
  }

  public void setLineArrow(int type) {
    if (_arrow == null) {
      _arrow = new Arrow(this);
    }
    _arrow.setLineArrow(type);
  }

  /** Sets the arrow to the default one of the graph, or of the package. */
  void _setDefaultLineArrow() {
    setLineArrow((getGraph() != null) ? getGraph().getDefaultLineArrow() : Lx.getDefaultLineArrow());
  }

  /** Draws the path, then its arrow heads in the line colour. */
  public void paint(Graphics2D g) {
    super.paint(g);
    int n = _segments.size();
    if (n >= 2 && getLineColor() != null) {
      Shape[] heads = Arrow._getArrows(this, _point(0), _point(1), _point(n - 1), _point(n - 2));
      g.setColor(getLineColor());
      for (int i = 0; i < heads.length; i++) {
        g.fill(heads[i]);
      }
    }
  }

  public Object clone() {
    LxPathElement c = (LxPathElement) super.clone();
    if (_arrow != null) {
      c._arrow = new Arrow(c);
      c._arrow.setLineArrow(_arrow.getLineArrow());
    }
    return c;
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
    LxSaveUtils.writeBoolean(out, _closed);
    LxSaveUtils.writeInt(out, getLineArrow());
    LxSaveUtils.writeInt(out, _segments.size());
    for (int i = 0; i < _segments.size(); i++) {
      LxSaveUtils.writeBoolean(out, _moves.get(i));
      LxSaveUtils.writeDoubleArray(out, _segment(i));
    }
    LxSaveUtils.writeEndOfPart(out);
  }

  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);
    boolean closed = LxSaveUtils.readBoolean(in);
    int arrow = LxSaveUtils.readInt(in);
    Vector v = new Vector();
    BitSet m = new BitSet();
    for (int i = 0, n = LxSaveUtils.readInt(in); i < n; i++) {
      m.set(i, LxSaveUtils.readBoolean(in));
      v.add(LxSaveUtils.readDoubleArray(in, 0));
    }
    LxSaveUtils.readEndOfPart(in);
    _setPath(v, m, closed, false);
    setLineArrow(arrow);
  }
}
// end of class
