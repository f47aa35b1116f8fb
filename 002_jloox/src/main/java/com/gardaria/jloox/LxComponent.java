package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Base of everything a graph holds. A component has bounds in graph units,
 * flags, a name, layers and handles (handle 0 is its centre); it may follow
 * a trajectory (the shape of another component), blink, and have its
 * painting clipped by the shape of another component.
 * <p>
 * Locking and the user flags only stop the user: the setters always work.
 **/
public abstract class LxComponent implements Cloneable, Serializable {

  /** The registered actions, each {name, action class, owner class}. */
  private static final Vector _actionClasses = new Vector();

  private double _x, _y, _width, _height;

  private boolean _selected, _locked, _blinkingEnabled;

  private boolean _zoomable = true, _selectable = true, _sensitive = true;

  private boolean _userMovable = true, _userResizable = true, _visible = true;

  /** Set while blinking hides the component. */
  private transient boolean _blinkOff;

  private String _name;

  private LxLayers _layers = new LxLayers(0);

  private LxAbstractGraph _graph;

  /** The handles, LxHandle. */
  Vector _handles = new Vector();

  private AnimationListeners _animationListeners = new AnimationListeners();

  private LayerListeners _layerListeners = new LayerListeners();

  private Listener _ancestorListeners = new AncestorListeners();

  private Animation _animation = new Animation();

  private Clip _clip = new Clip();

  protected LxComponent() {
  }

  /** The holder of the ancestor listeners. */
  private static final class AncestorListeners extends Listener {
  }

  /**
   * Moves the component along its trajectory: the shape of the target
   * component, from the offset, by the increment at each step.
   **/
  public class Animation implements Serializable {

    private LxComponent _target;

    private double _increment = 1;

    private double _offset;

    /** The distance along the trajectory of the next step. */
    private double _position;

    private LxAncestorListener _remover;

    Animation() {
    }

    public LxComponent getTarget() {
      return _target;
    }

    /**
     * Sets the trajectory (null for none) and restarts from the offset. The
     * trajectory is dropped when its component leaves the graph.
     **/
    public void setTarget(LxComponent target) {
      if (_target != null) {
        _target.removeAncestorListener(_remover);
      }
      _target = target;
      _position = _offset;
      if (target != null) {
        target.addAncestorListener(_remover = new LxComponentAnimationRemovedAdapter(this));
      }
    }

    /** Centres the component on the next point of the trajectory. */
    void step() {
      if (_target == null) {
        return;
      }
      _animationListeners.firePreAnimation(LxComponent.this);
      Point2D p = _pointAt(_target.getShape(), _position);
      _position += _increment;
      if (p != null) {
        setCenter(p.getX(), p.getY());
      }
      _animationListeners.firePostAnimation(LxComponent.this);
    }
  }

  /**
   * Clips the painting of the component by the shape of another one.
   **/
  public class Clip implements Serializable {

    private LxComponent _clipper;

    private LxAncestorListener _remover;

    Clip() {
    }

    public LxComponent get() {
      return _clipper;
    }

    /**
     * Sets the clipping component (null for none). The clip is dropped when
     * that component leaves the graph.
     **/
    public void set(LxComponent c) {
      if (_clipper != null) {
        _clipper.removeAncestorListener(_remover);
      }
      _clipper = c;
      if (c != null) {
        c.addAncestorListener(_remover = new LxComponentClipRemovedAdapter(this));
      }
      _changed();
    }
  }

  // ------------------------------------------------------------ geometry

  public double getX() {
    return _x;
  }

  public double getY() {
    return _y;
  }

  public double getWidth() {
    return _width;
  }

  public double getHeight() {
    return _height;
  }

  public double getCenterX() {
    return getX() + getWidth() / 2;
  }

  public double getCenterY() {
    return getY() + getHeight() / 2;
  }

  public void setX(double x) {
    setBounds(x, getY(), getWidth(), getHeight());
  }

  public void setY(double y) {
    setBounds(getX(), y, getWidth(), getHeight());
  }

  public void setCenterX(double x) {
    setX(x - getWidth() / 2);
  }

  public void setCenterY(double y) {
    setY(y - getHeight() / 2);
  }

  public void setCenter(double x, double y) {
    setLocation(x - getWidth() / 2, y - getHeight() / 2);
  }

  public void setLocation(double x, double y) {
    setBounds(x, y, getWidth(), getHeight());
  }

  public void setSize(double w, double h) {
    setBounds(getX(), getY(), w, h);
  }

  /** Returns a fresh copy of the bounds. */
  public Rectangle2D getBounds2D() {
    return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
  }

  /**
   * Sets the bounds; the change can be undone in the graph and tells the
   * ancestor listeners when the component moved.
   **/
  public void setBounds(double x, double y, double w, double h) {
    final Rectangle2D old = getBounds2D();
    if (old.getX() == x && old.getY() == y && old.getWidth() == w && old.getHeight() == h) {
      return;
    }
    _x = x;
    _y = y;
    _width = w;
    _height = h;
    _boundsChanged(old);
    final Rectangle2D now = getBounds2D();
    addUndoEdit(new AbstractUndoableEdit() {
      public void undo() {
        super.undo();
        setBounds(old.getX(), old.getY(), old.getWidth(), old.getHeight());
      }

      public void redo() {
        super.redo();
        setBounds(now.getX(), now.getY(), now.getWidth(), now.getHeight());
      }
    });
    if (old.getX() != now.getX() || old.getY() != now.getY()) {
      _fireAncestor(LxAncestorEvent.ANCESTOR_MOVED);
    }
    _changed();
  }

  /** Sets the bounds fields only. */
  void _setBoundsQuiet(double x, double y, double w, double h) {
    _x = x;
    _y = y;
    _width = w;
    _height = h;
  }

  /** Called by setBounds once the fields hold the new bounds. */
  void _boundsChanged(Rectangle2D old) {
  }

  /** Returns the outline of the component (its bounds here). */
  public Shape getShape() {
    return getBounds2D();
  }

  /** Tells whether graph point (x,y) hits the component. */
  public boolean contains(double x, double y) {
    return getBounds2D().contains(x, y);
  }

  /** Paints the component in graph units. */
  public abstract void paint(Graphics2D g);

  /**
   * Paints the component clipped by its clip, unless blinking hides it now;
   * the graph and the views paint through this.
   **/
  void _paintClipped(Graphics2D g) {
    if (_blinkOff) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      if (_clip.get() != null) {
        g2.clip(_clip.get().getShape());
      }
      paint(g2);
    } finally {
      g2.dispose();
    }
  }

  /** Repaints the views of the graph. */
  void _changed() {
    if (_graph != null) {
      _graph._repaint();
    }
  }

  // ------------------------------------------------------------ flags

  public boolean isSelected() {
    return _selected;
  }

  /** Selects the component; a component that is not selectable stays unselected. */
  public void setSelected(boolean v) {
    if ((v && !_selectable) || v == _selected) {
      return;
    }
    _selected = v;
    if (_graph != null) {
      _graph._selectionChanged(this, v);
    }
    _changed();
  }

  public boolean isLocked() {
    return _locked;
  }

  public void setLocked(boolean v) {
    _locked = v;
  }

  public boolean isZoomable() {
    return _zoomable;
  }

  public void setZoomable(boolean v) {
    _zoomable = v;
    _changed();
  }

  public boolean isSelectable() {
    return _selectable;
  }

  public void setSelectable(boolean v) {
    _selectable = v;
    if (!v) {
      setSelected(false);
    }
  }

  public boolean isSensitive() {
    return _sensitive;
  }

  public void setSensitive(boolean v) {
    _sensitive = v;
  }

  public boolean isUserMovable() {
    return _userMovable;
  }

  public void setUserMovable(boolean v) {
    _userMovable = v;
  }

  public boolean isUserResizable() {
    return _userResizable;
  }

  public void setUserResizable(boolean v) {
    _userResizable = v;
  }

  public boolean isVisible() {
    return _visible;
  }

  public void setVisible(boolean v) {
    _visible = v;
    _changed();
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public LxLayers getLayers() {
    return _layers;
  }

  /** Moves the component to other layers and tells the layer listeners. */
  public void setLayers(LxLayers layers) {
    if (layers.equals(_layers)) {
      return;
    }
    _layers = layers;
    _layerListeners.fireChanged(this, layers);
    _changed();
  }

  public void addLayerListener(LxLayerListener l) {
    _layerListeners.add(l);
  }

  public void removeLayerListener(LxLayerListener l) {
    _layerListeners.remove(l);
  }

  /** Returns the graph holding the component, or null. */
  public LxAbstractGraph getGraph() {
    return _graph;
  }

  /** The graph took (g not null) or dropped the component. */
  void _setGraph(LxAbstractGraph g) {
    _graph = g;
    _fireAncestor((g != null) ? LxAncestorEvent.ANCESTOR_ADDED : LxAncestorEvent.ANCESTOR_REMOVED);
  }

  // ------------------------------------------------------------ handles

  public int getHandleCount() {
    return _handles.size();
  }

  public LxHandle getHandle(int i) {
    return (LxHandle) _handles.get(i);
  }

  public void removeHandle(LxHandle h) {
    if (_handles.remove(h)) {
      h._setComponent(null);
      _changed();
    }
  }

  /** Adds a handle; repaint tells whether the views are repainted. */
  void _addHandle(LxHandle h, boolean repaint) {
    h._setComponent(this);
    _handles.add(h);
    if (repaint) {
      _changed();
    }
  }

  /**
   * The user dragged the handle: a resizing handle moves the side(s) it lies
   * on, unless the component is locked or not user-resizable.
   **/
  void _handleDragged(LxHandle h, double dx, double dy) {
    if (_locked || !_userResizable || !h.isResizes() || (this instanceof LxNotResizable)) {
      return;
    }
    double x1 = getX(), y1 = getY(), x2 = x1 + getWidth(), y2 = y1 + getHeight();
    if (h.getCenterX() < 0) {
      x1 += dx;
    } else if (h.getCenterX() > 0) {
      x2 += dx;
    }
    if (h.getCenterY() < 0) {
      y1 += dy;
    } else if (h.getCenterY() > 0) {
      y2 += dy;
    }
    setBounds(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  // ------------------------------------------------------------ mouse

  /** The user drags the component; (x,y) is the pointer, (dx,dy) the move. */
  void _fireMouseDragged(MouseEvent e, double x, double y, double dx, double dy) {
  }

  /** The user released the component at (x,y). */
  void _fireMouseReleased(MouseEvent e, double x, double y) {
  }

  /** The user double-clicked the component at (x,y). */
  void _fireMouseDoubleClicked(MouseEvent e, double x, double y) {
  }

  // ------------------------------------------------------------ actions

  /**
   * Registers an action class for the components that are instances of the
   * owner class; a registration of the same name is replaced.
   **/
  public static void registerActionClass(String name, Class actionClass, Class ownerClass) {
    synchronized (_actionClasses) {
      for (int i = 0; i < _actionClasses.size(); i++) {
        if (((Object[]) _actionClasses.get(i))[0].equals(name)) {
          _actionClasses.remove(i--);
        }
      }
      _actionClasses.add(new Object[] { name, actionClass, ownerClass });
    }
  }

  /**
   * Returns an action of each class registered for this component, each made
   * by the constructor that takes the component.
   **/
  public LxAbstractAction[] getActions() {
    Object[] all = _actionClasses.toArray();
    Vector v = new Vector();
    for (int i = 0; i < all.length; i++) {
      Object[] r = (Object[]) all[i];
      if (((Class) r[2]).isInstance(this)) {
        v.add(_newAction((Class) r[1]));
      }
    }
    return (LxAbstractAction[]) v.toArray(new LxAbstractAction[v.size()]);
  }

  private LxAbstractAction _newAction(Class cls) {
    Constructor[] ks = cls.getConstructors();
    for (int i = 0; i < ks.length; i++) {
      Class[] p = ks[i].getParameterTypes();
      if (p.length == 1 && p[0].isInstance(this)) {
        try {
          return (LxAbstractAction) ks[i].newInstance(new Object[] { this });
        } catch (Exception e) {
          throw new IllegalStateException("cannot make action " + cls.getName() + ": " + e);
        }
      }
    }
    throw new IllegalStateException("no constructor " + cls.getName() + "(" + getClass().getName() + ")");
  }

  // ------------------------------------------------------------ listeners

  public void addAncestorListener(LxAncestorListener l) {
    _ancestorListeners.add(l);
  }

  public void removeAncestorListener(LxAncestorListener l) {
    _ancestorListeners.remove(l);
  }

  private void _fireAncestor(final int id) {
    final LxAncestorEvent event = new LxAncestorEvent(this, id);
    _ancestorListeners.fire(new Listener.Event() {
      public void send(EventListener listener) {
        LxAncestorListener l = (LxAncestorListener) listener;
        if (id == LxAncestorEvent.ANCESTOR_ADDED) {
          l.ancestorAdded(event);
        } else if (id == LxAncestorEvent.ANCESTOR_REMOVED) {
          l.ancestorRemoved(event);
        } else {
          l.ancestorMoved(event);
        }
      }
    });
  }

  public void addAnimationListener(LxAnimationListener l) {
    _animationListeners.add(l);
  }

  public void removeAnimationListener(LxAnimationListener l) {
    _animationListeners.remove(l);
  }

  /** The arrow tells of its changes here; no property listeners are held. */
  void _firePropertyChanged(String name, Object oldValue, Object newValue) {
  }

  /** Records an edit in the undo step the graph has open. */
  public void addUndoEdit(UndoableEdit edit) {
    if (_graph != null) {
      _graph.addUndoEdit(edit);
    }
  }

  // ------------------------------------------------------------ animation

  public LxComponent getTrajectory() {
    return _animation.getTarget();
  }

  /** Sets the component along whose shape animate() moves this one. */
  public void setTrajectory(LxComponent target) {
    _animation.setTarget(target);
  }

  public double getTrajectoryIncrement() {
    return _animation._increment;
  }

  public void setTrajectoryIncrement(double d) {
    _animation._increment = d;
  }

  public double getTrajectoryOffset() {
    return _animation._offset;
  }

  /** Sets where the trajectory starts, and restarts from there. */
  public void setTrajectoryOffset(double d) {
    _animation._offset = d;
    _animation._position = d;
  }

  /**
   * One animation step: centres the component on the trajectory at the
   * current distance, then advances by the increment; the animation
   * listeners are told before and after. Nothing without a trajectory.
   **/
  public void animate() {
    _animation.step();
  }

  public boolean isBlinkingEnabled() {
    return _blinkingEnabled;
  }

  public void setBlinkingEnabled(boolean v) {
    _blinkingEnabled = v;
    if (!v && _blinkOff) {
      _blinkOff = false;
      _changed();
    }
  }

  /** One blink when blinking is enabled: hides or shows the painting again. */
  public void blink() {
    if (!_blinkingEnabled) {
      return;
    }
    _animationListeners.firePreBlink(this);
    _blinkOff = !_blinkOff;
    _changed();
    _animationListeners.firePostBlink(this);
  }

  public LxComponent getClip() {
    return _clip.get();
  }

  /** Clips the painting of this component by the shape of c (null for none). */
  public void setClip(LxComponent c) {
    _clip.set(c);
  }

  /**
   * Returns the point at distance d along the outline of the shape, going
   * round again past its end; null for a shape of no length.
   **/
  static Point2D _pointAt(Shape s, double d) {
    double[] c = new double[6];
    Vector pts = new Vector();
    double length = 0, sx = 0, sy = 0;
    for (PathIterator it = s.getPathIterator(null, 0.1); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      if (type == PathIterator.SEG_CLOSE) {
        c[0] = sx;
        c[1] = sy;
      } else if (type == PathIterator.SEG_MOVETO) {
        sx = c[0];
        sy = c[1];
      }
      if (!pts.isEmpty() && type != PathIterator.SEG_MOVETO) {
        double[] last = (double[]) pts.lastElement();
        length += Math.hypot(c[0] - last[0], c[1] - last[1]);
      }
      pts.add(new double[] { c[0], c[1], length });
    }
    if (length <= 0) {
      return null;
    }
    d = ((d % length) + length) % length;
    for (int i = 1; i < pts.size(); i++) {
      double[] a = (double[]) pts.get(i - 1), b = (double[]) pts.get(i);
      if (b[2] >= d && b[2] > a[2]) {
        double t = (d - a[2]) / (b[2] - a[2]);
        return new Point2D.Double(a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]));
      }
    }
    return null;
  }

  // ------------------------------------------------------------ copy, save

  /** Returns a copy of the component, in no graph, unselected, without listeners. */
  public Object clone() {
    LxComponent c;
    try {
      c = (LxComponent) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
    c._graph = null;
    c._selected = false;
    c._blinkOff = false;
    c._handles = new Vector();
    for (int i = 0; i < _handles.size(); i++) {
      LxHandle h = getHandle(i);
      LxHandle k = new LxHandle(new Point2DDouble(h.getCenterX(), h.getCenterY()));
      k.setVisible(h.isVisible());
      k.setResizes(h.isResizes());
      k._setComponent(c);
      c._handles.add(k);
    }
    c._animationListeners = new AnimationListeners();
    c._layerListeners = new LayerListeners();
    c._ancestorListeners = new AncestorListeners();
    c._animation = c.new Animation();
    c._animation._increment = _animation._increment;
    c.setTrajectoryOffset(_animation._offset);
    c._animation.setTarget(_animation._target);
    c._clip = c.new Clip();
    c._clip.set(_clip.get());
    return c;
  }

  /** Writes the component in JLX format. */
  public void saveAsJLX(OutputStream out) throws IOException {
    LxSaveUtils.writeDoubleArray(out, new double[] { _x, _y, _width, _height,
        _animation._increment, _animation._offset });
    boolean[] f = { _locked, _zoomable, _selectable, _sensitive, _userMovable, _userResizable,
        _visible, _blinkingEnabled };
    for (int i = 0; i < f.length; i++) {
      LxSaveUtils.writeBoolean(out, f[i]);
    }
    LxSaveUtils.writeString(out, _name);
    int[] layers = _layers.getLayers();
    LxSaveUtils.writeInt(out, layers.length);
    for (int i = 0; i < layers.length; i++) {
      LxSaveUtils.writeInt(out, layers[i]);
    }
    LxSaveUtils.writeReference(out, getTrajectory());
    LxSaveUtils.writeReference(out, getClip());
    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Reads what saveAsJLX wrote; the trajectory and the clip are found once
   * the whole graph is read.
   **/
  public void readFromJLX(InputStream in, String version) throws IOException {
    double[] b = LxSaveUtils.readDoubleArray(in, 6);
    setBounds(b[0], b[1], b[2], b[3]);
    setTrajectoryIncrement(b[4]);
    setTrajectoryOffset(b[5]);
    boolean[] f = new boolean[8];
    for (int i = 0; i < f.length; i++) {
      f[i] = LxSaveUtils.readBoolean(in);
    }
    _locked = f[0];
    _zoomable = f[1];
    _selectable = f[2];
    _sensitive = f[3];
    _userMovable = f[4];
    _userResizable = f[5];
    _visible = f[6];
    _blinkingEnabled = f[7];
    _name = LxSaveUtils.readString(in);
    int[] layers = new int[LxSaveUtils.readInt(in)];
    for (int i = 0; i < layers.length; i++) {
      layers[i] = LxSaveUtils.readInt(in);
    }
    setLayers(new LxLayers(layers));
    final String trajectory = LxSaveUtils.readReference(in);
    final String clip = LxSaveUtils.readReference(in);
    LxSaveUtils.readEndOfPart(in);
    if (trajectory != null || clip != null) {
      LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
        public void run() {
          setTrajectory(LxSaveUtils.getComponentByReference(getGraph(), trajectory));
          setClip(LxSaveUtils.getComponentByReference(getGraph(), clip));
        }
      });
    }
  }
}
// end of class
