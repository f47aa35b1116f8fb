package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The Swing component that shows a graph. A graph point (x,y) is shown at pixel (x*zoom, y*zoom);
 * a non-zoomable component keeps its size on screen around its zoomed center.
 * <p>
 * In editor mode the user selects (click, Shift-click, rubber band), moves the selection, drags
 * the handles of the selected components, and Ctrl-drags the selection into another view. In
 * standard mode the components only receive the mouse events; silent mode ignores the mouse. A
 * right click on a component shows its actions.
 * <p>
 * The handlers of a press are RubberBandInput (rubber band), DragMoveInput (drag-move) and
 * HandleDragInput (handle drag).
 **/
public class LxAbstractView extends JPanel {
  /** Edit mode: the components receive the mouse, nothing is edited. */
  public static final int STANDARD_MODE = 1;

  /** Edit mode: the user selects, moves and resizes. */
  public static final int EDITOR_MODE = 2;

  /** Edit mode: the view ignores the mouse. */
  public static final int SILENT_MODE = 3;

  /** Drag or drop mode: never. */
  public static final int DND_NO_MODES = 0;

  /** Drag or drop mode: when the view is in standard mode. */
  public static final int DND_STANDARD_MODE = 1;

  /** Drag or drop mode: when the view is in editor mode. */
  public static final int DND_EDITOR_MODE = 2;

  /** Drag or drop mode: always. */
  public static final int DND_ALL_MODES = 3;

  /**
   * Rendering hint the view sets on the graphics it paints with: Boolean.FALSE when line widths
   * must not follow the zoom (see setZoomLines).
   **/
  public static final RenderingHints.Key KEY_ZOOM_LINES = new RenderingHints.Key(1) {
    public boolean isCompatibleValue(Object v) {
      return v instanceof Boolean;
    }
  };

  /** The side of a handle square, in pixels. */
  private static final int HANDLE_SIZE = 6;

  /** The graph shown. */
  LxAbstractGraph _graph;

  /** The grid the drags snap to; off until a size is set. */
  final Grid _grid = new Grid();

  /** Whether the selection handles stay drawn while the selection is dragged. */
  boolean _draggingHandlesVisible = false;

  /** Whether the selection handles are drawn. */
  boolean _drawSelection = true;

  /** True while a component is created interactively: the view's own mouse handling then waits. */
  boolean _creating = false;

  /** The state shared by the press handlers. */
  final Lasso _lasso = new Lasso(this);

  private double _zoom = 1;

  private boolean _zoomLines = true;

  private int _editMode = EDITOR_MODE;

  private int _dragMode = DND_EDITOR_MODE;

  private int _dropMode = DND_EDITOR_MODE;

  /** The preferred size at the last paint; a change makes the enclosing scroll pane lay out again. */
  private Dimension _paintedSize;

  /**
   * Creates a view with no graph, in editor mode, at zoom 1.
   **/
  public LxAbstractView() {
    super();
    setBackground(Color.white);
    addMouseListener(new MouseHandler());
  }

  /**
   * Returns the graph shown.
   * 
   * @return the graph, or null
   **/
  public LxAbstractGraph getGraph() {
    return _graph;
  }

  /**
   * Shows the specified graph in this view.
   * 
   * @param graph
   *          the graph, or null
   **/
  public void setGraph(LxAbstractGraph graph) {
    if (_graph == graph) {
      return;
    }
    if (_graph != null) {
      _graph._removeView(this);
    }
    _graph = graph;
    if (_graph != null) {
      _graph._addView(this);
    }
    revalidate();
    repaint();
  }

  /**
   * Returns the zoom factor.
   * 
   * @return the number of pixels per graph unit
   **/
  public double getZoomFactor() {
    return _zoom;
  }

  /**
   * Sets the zoom factor; the preferred size follows it.
   * 
   * @param zoom
   *          the number of pixels per graph unit
   **/
  public void setZoomFactor(double zoom) {
    _zoom = zoom;
    revalidate();
    repaint();
  }

  /**
   * Sets the zoom factor, and whether line widths follow it.
   * 
   * @param zoom
   *          the number of pixels per graph unit
   * @param zoomLines
   *          see setZoomLines
   **/
  public void setZoomFactor(double zoom, boolean zoomLines) {
    _zoomLines = zoomLines;
    setZoomFactor(zoom);
  }

  /**
   * Sets whether line widths follow the zoom (the default) or keep their width on screen.
   * 
   * @param v
   *          false to keep line widths on screen
   **/
  public void setZoomLines(boolean v) {
    _zoomLines = v;
    repaint();
  }

  /**
   * Sets the size of the grid that moves, resizes and creations snap to.
   * 
   * @param size
   *          the grid step in graph units; 0 for no grid
   **/
  public void setGridSize(double size) {
    _grid._size = size;
  }

  public int getEditMode() {
    return _editMode;
  }

  /**
   * Sets the edit mode.
   * 
   * @param mode
   *          STANDARD_MODE, EDITOR_MODE or SILENT_MODE
   **/
  public void setEditMode(int mode) {
    _editMode = mode;
  }

  public int getDragMode() {
    return _dragMode;
  }

  /**
   * Sets when the selection may be dragged out of this view.
   * 
   * @param mode
   *          DND_NO_MODES, DND_STANDARD_MODE, DND_EDITOR_MODE or DND_ALL_MODES
   **/
  public void setDragMode(int mode) {
    _dragMode = mode;
  }

  public int getDropMode() {
    return _dropMode;
  }

  /**
   * Sets when components may be dropped into this view.
   * 
   * @param mode
   *          DND_NO_MODES, DND_STANDARD_MODE, DND_EDITOR_MODE or DND_ALL_MODES
   **/
  public void setDropMode(int mode) {
    _dropMode = mode;
  }

  /** Tells whether the drag or drop mode allows it in the current edit mode. */
  private boolean _dndAllowed(int mode) {
    return (mode == DND_ALL_MODES) || ((mode != DND_NO_MODES) && (mode == _editMode));
  }

  /**
   * Sets whether the rubber band is drawn and selects.
   * 
   * @param v
   *          false to turn the rubber band off
   **/
  public void lassoSetDisplayed(boolean v) {
    _lasso._displayed = v;
  }

  /**
   * Returns the top-most visible, sensitive component at the specified pixel.
   * 
   * @return the component, or null
   **/
  public LxComponent getLxComponentAt(int x, int y) {
    if (_graph == null) {
      return null;
    }
    LxComponent[] comps = _graph.getComponents();
    for (int i = comps.length - 1; i >= 0; i--) {
      LxComponent c = comps[i];
      if (c.isVisible() && c.isSensitive()) {
        Point2D p = _toGraph(c, x, y);
        if (c.contains(p.getX(), p.getY())) {
          return c;
        }
      }
    }
    return null;
  }

  /**
   * Returns the visible handle of a selected component at the specified pixel.
   * 
   * @return the handle, or null
   **/
  public LxHandle getHandleAt(int x, int y) {
    if (_graph == null) {
      return null;
    }
    Object[] sel = _graph.getSelectedObjects();
    for (int i = sel.length - 1; i >= 0; i--) {
      LxComponent c = (LxComponent) sel[i];
      for (int j = c.getHandleCount() - 1; c.isVisible() && (j >= 0); j--) {
        LxHandle h = c.getHandle(j);
        Point2D p = _toView(c, h.getLocation());
        if (h.isVisible() && (Math.abs(p.getX() - x) <= HANDLE_SIZE / 2 + 1)
            && (Math.abs(p.getY() - y) <= HANDLE_SIZE / 2 + 1)) {
          return h;
        }
      }
    }
    return null;
  }

  /** Returns the graph point of a pixel, for the specified component. */
  private Point2D _toGraph(LxComponent c, double x, double y) {
    if ((_zoom == 1) || c.isZoomable()) {
      return new Point2D.Double(x / _zoom, y / _zoom);
    }
    return new Point2D.Double(x - c.getCenterX() * (_zoom - 1), y - c.getCenterY() * (_zoom - 1));
  }

  /** Returns the pixel of a graph point, for the specified component. */
  private Point2D _toView(LxComponent c, Point2D p) {
    if ((_zoom == 1) || c.isZoomable()) {
      return new Point2D.Double(p.getX() * _zoom, p.getY() * _zoom);
    }
    return new Point2D.Double(p.getX() + c.getCenterX() * (_zoom - 1),
                              p.getY() + c.getCenterY() * (_zoom - 1));
  }

  /**
   * Adds to the selection the components that the rectangle covers.
   * 
   * @param r
   *          the rectangle, in pixels
   **/
  public void select(Rectangle r) {
    if (_graph != null) {
      _graph.select(new Rectangle2D.Double(r.x / _zoom, r.y / _zoom, r.width / _zoom,
                                           r.height / _zoom), true);
    }
    // clears what XOR drawing left behind when a repaint came between its draw and its erase
    repaint();
  }

  /**
   * Sets the graphics in the XOR mode the rubber bands are drawn with.
   * 
   * @param g
   *          the graphics
   **/
  public void setXORMode(Graphics g) {
    g.setColor(getForeground());
    g.setXORMode(getBackground());
  }

  /**
   * Returns the graph's extent times the zoom, unless a preferred size was set.
   * 
   * @return the preferred size
   **/
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet() || (_graph == null)) {
      return super.getPreferredSize();
    }
    double w = 0;
    double h = 0;
    LxComponent[] comps = _graph.getComponents();
    for (int i = 0; i < comps.length; i++) {
      Rectangle2D b = comps[i].getBounds2D();
      w = Math.max(w, b.getMaxX());
      h = Math.max(h, b.getMaxY());
    }
    // The margin leaves room for the handles on the far sides.
    return new Dimension((int) Math.ceil(w * _zoom) + HANDLE_SIZE,
                         (int) Math.ceil(h * _zoom) + HANDLE_SIZE);
  }

  /**
   * Paints the background, then the graph at the zoom, then the handles of the selection.
   * 
   * @param g
   *          the graphics
   **/
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g.create();
    paintBackground(g2);
    if (_graph != null) {
      Dimension d = getPreferredSize();
      if (!d.equals(_paintedSize)) {
        _paintedSize = d;
        revalidate();
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(KEY_ZOOM_LINES, Boolean.valueOf(_zoomLines));
      LxComponent[] comps = _graph.getComponents();
      for (int i = 0; i < comps.length; i++) {
        LxComponent c = comps[i];
        if (!c.isVisible()) {
          continue;
        }
        Graphics2D gc = (Graphics2D) g2.create();
        if ((_zoom == 1) || c.isZoomable()) {
          gc.scale(_zoom, _zoom);
        } else {
          gc.translate(c.getCenterX() * (_zoom - 1), c.getCenterY() * (_zoom - 1));
        }
        c._paintClipped(gc);
        gc.dispose();
      }
      if (_drawSelection) {
        Object[] sel = _graph.getSelectedObjects();
        for (int i = 0; i < sel.length; i++) {
          LxComponent c = (LxComponent) sel[i];
          for (int j = 0; c.isVisible() && (j < c.getHandleCount()); j++) {
            LxHandle h = c.getHandle(j);
            if (h.isVisible()) {
              Point2D p = _toView(c, h.getLocation());
              int x = (int) Math.round(p.getX()) - HANDLE_SIZE / 2;
              int y = (int) Math.round(p.getY()) - HANDLE_SIZE / 2;
              g2.setColor(Color.black);
              g2.fillRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
              g2.setColor(Color.white);
              g2.drawRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
            }
          }
        }
      }
    }
    g2.dispose();
  }

  /**
   * Paints the background of the view, under the graph: the background color when the view is
   * opaque. Subclasses paint maps or images here.
   * 
   * @param g
   *          the graphics
   **/
  public void paintBackground(Graphics2D g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  /** Shows the actions of the component in a popup menu. */
  private void _showActions(LxComponent c, int x, int y) {
    LxAbstractAction[] actions = c.getActions();
    if (actions.length == 0) {
      return;
    }
    JPopupMenu popup = new JPopupMenu();
    for (int i = 0; i < actions.length; i++) {
      actions[i].addTo(popup);
    }
    popup.show(this, x, y);
  }

  /**
   * Lets the user drag out a rectangle; an instance of the class, made by its no-arg
   * constructor, takes it as bounds and is added to the graph.
   * 
   * @param rectangleClass
   *          a component class with a no-arg constructor
   **/
  void _createInteractively(Class rectangleClass) {
    LxComponent comp;
    try {
      comp = (LxComponent) rectangleClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(rectangleClass + " has no usable no-arg constructor");
    }
    _startCreation(new RectangleCreation(comp));
  }

  /**
   * Lets the user build a path click by click.
   * 
   * @param p
   *          the path creation, which calls _endCreation when done
   **/
  void _createInteractively(LxAbstractGeneralPath.PolypathCreation p) {
    _startCreation(p);
  }

  /** Hands the mouse (and the keys) of the view to an interactive creation. */
  private void _startCreation(MouseInputAdapter l) {
    _creating = true;
    addMouseListener(l);
    addMouseMotionListener(l);
    if (l instanceof KeyListener) {
      addKeyListener((KeyListener) l);
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    requestFocusInWindow();
  }

  /** Ends an interactive creation: the view's own mouse handling resumes. */
  void _endCreation(MouseInputAdapter l) {
    removeMouseListener(l);
    removeMouseMotionListener(l);
    if (l instanceof KeyListener) {
      removeKeyListener((KeyListener) l);
    }
    setCursor(null);
    _creating = false;
  }

  /**
   * A handler of one press: add registers it on the view until remove.
   **/
  class MouseInput extends MouseInputAdapter {
    /** The reference point, where the last applied motion ended. */
    int _x, _y;

    /** The press point. */
    int _x0, _y0;

    /** The Shift axis: 0 not chosen yet, 1 horizontal, 2 vertical. */
    int _dir;

    /** Whether a band is on screen and must be erased before the next is drawn. */
    boolean _eraseOld;

    /** The component pressed. */
    LxComponent _comp;

    /** The handle pressed. */
    LxHandle _handle;

    /**
     * Starts the handler at the press point.
     **/
    public void add(int x, int y) {
      _x = _x0 = x;
      _y = _y0 = y;
      _dir = 0;
      addMouseListener(this);
      addMouseMotionListener(this);
    }

    void remove() {
      removeMouseListener(this);
      removeMouseMotionListener(this);
    }
  }

  /**
   * The state of the view that the press handlers share.
   **/
  static class Lasso {
    LxAbstractView view;

    /** Whether the rubber band is drawn and selects. */
    boolean _displayed = true;

    /** The press point. */
    int _x_click, _y_click;

    /** The cursor set on the view at the press, restored on release (null: the parent's). */
    Cursor _cursor;

    /** Whether a handle drag resizes the other selected components too. */
    boolean _resize_multiple;

    /** The bounds of the handled component at the press. */
    Rectangle2D _original_size;

    Lasso(LxAbstractView view) {
      this.view = view;
    }
  }

  /**
   * The grid of the view. When it is off the values pass through.
   **/
  static class Grid {
    /** The step in graph units; 0 is off. */
    double _size;

    boolean isEnabled() {
      return _size > 0;
    }

    double applyUnzoomedX(double x) {
      return isEnabled() ? Math.round(x / _size) * _size : x;
    }

    double applyUnzoomedY(double y) {
      return applyUnzoomedX(y);
    }
  }

  /**
   * The view's own mouse handling: a press starts the handler of what lies under the pointer.
   **/
  class MouseHandler extends MouseAdapter {
    public void mousePressed(MouseEvent e) {
      if ((_graph == null) || _creating || (_editMode == SILENT_MODE)) {
        return;
      }
      final int x = e.getX();
      final int y = e.getY();
      final LxComponent comp = getLxComponentAt(x, y);
      if (SwingUtilities.isRightMouseButton(e)) {
        if (comp != null) {
          _showActions(comp, x, y);
        }
        return;
      }
      if (!SwingUtilities.isLeftMouseButton(e)) {
        return;
      }
      // Each gesture is one undoable step.
      _graph.finishUndoEdit();
      _lasso._x_click = x;
      _lasso._y_click = y;
      _lasso._cursor = isCursorSet() ? getCursor() : null;
      final boolean editor = _editMode == EDITOR_MODE;
      final LxHandle handle = editor ? getHandleAt(x, y) : null;
      MouseInput input;
      if ((handle != null) && !handle.getComponent().isLocked()) {
        input = new HandleDragInput(_lasso);
        input._handle = handle;
        _lasso._resize_multiple = _graph.getSelectedObjects().length > 1;
        _lasso._original_size = handle.getComponent().getBounds2D();
      } else if (comp != null) {
        if (e.isControlDown() && _dndAllowed(_dragMode)) {
          input = new DragOut();
        } else {
          input = new DragMoveInput(_lasso);
        }
        input._comp = comp;
        if (editor && comp.isSelectable() && !comp.isSelected()) {
          if (e.isShiftDown()) {
            // DragMoveInput deselects on a Shift-click that did not move; the component just added
            // must stay.
            _lasso._x_click = -1;
          } else {
            _graph.unselectAll();
          }
          comp.setSelected(true);
        }
      } else if (editor) {
        if (!e.isShiftDown()) {
          _graph.unselectAll();
        }
        input = new RubberBandInput(_lasso);
      } else {
        return;
      }
      input.add(x, y);
    }
  }

  /**
   * A Ctrl-drag of a component: on release over another view whose drop mode allows it, copies
   * of the selected components (of the pressed one when it is not selected) are added to that
   * view's graph, at the same place relative to the pointer.
   **/
  class DragOut extends MouseInput {
    public void mouseDragged(MouseEvent e) {
      setCursor(DragSource.DefaultCopyDrop);
    }

    public void mouseReleased(MouseEvent e) {
      remove();
      setCursor(_lasso._cursor);
      _lasso._cursor = null;
      Point s = e.getPoint();
      SwingUtilities.convertPointToScreen(s, LxAbstractView.this);
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++) {
        if (!windows[i].isShowing()) {
          continue;
        }
        Point p = new Point(s);
        SwingUtilities.convertPointFromScreen(p, windows[i]);
        Component c = SwingUtilities.getDeepestComponentAt(windows[i], p.x, p.y);
        LxAbstractView target = (c instanceof LxAbstractView) ? (LxAbstractView) c
            : (LxAbstractView) SwingUtilities.getAncestorOfClass(LxAbstractView.class, c);
        if (target != null) {
          p = new Point(s);
          SwingUtilities.convertPointFromScreen(p, target);
          _drop(target, p);
          return;
        }
      }
    }

    private void _drop(LxAbstractView target, Point p) {
      if ((target == LxAbstractView.this) || (target._graph == null)
          || !target._dndAllowed(target._dropMode)) {
        return;
      }
      LxComponent[] comps = _comp.isSelected() ? (LxComponent[]) _graph.getSelectedObjects()
          : new LxComponent[] { _comp };
      double dx = p.x / target._zoom - _x0 / _zoom;
      double dy = p.y / target._zoom - _y0 / _zoom;
      target._graph.unselectAll();
      for (int i = 0; i < comps.length; i++) {
        if (comps[i] instanceof LxAbstractLink) {
          continue;
        }
        LxComponent copy = (LxComponent) comps[i].clone();
        copy.setLocation(comps[i].getX() + dx, comps[i].getY() + dy);
        target._graph.add(copy);
        copy.setSelected(true);
      }
    }
  }

  /**
   * Lets the user drag out the bounds of a new component: an XOR band follows the pointer, and
   * the release gives the bounds. A click without motion creates nothing.
   **/
  class RectangleCreation extends MouseInputAdapter {
    private final LxComponent _new;

    private int _x0, _y0, _x1, _y1;

    private boolean _pressed = false;

    RectangleCreation(LxComponent comp) {
      _new = comp;
    }

    public void mousePressed(MouseEvent e) {
      _x0 = _x1 = e.getX();
      _y0 = _y1 = e.getY();
      _pressed = true;
      _draw();
    }

    public void mouseDragged(MouseEvent e) {
      if (_pressed) {
        _draw();
        _x1 = e.getX();
        _y1 = e.getY();
        _draw();
      }
    }

    public void mouseReleased(MouseEvent e) {
      if (!_pressed) {
        return;
      }
      _draw();
      _x1 = e.getX();
      _y1 = e.getY();
      _endCreation(this);
      double x0 = _grid.applyUnzoomedX(Math.min(_x0, _x1) / _zoom);
      double y0 = _grid.applyUnzoomedY(Math.min(_y0, _y1) / _zoom);
      double x1 = _grid.applyUnzoomedX(Math.max(_x0, _x1) / _zoom);
      double y1 = _grid.applyUnzoomedY(Math.max(_y0, _y1) / _zoom);
      if ((x1 > x0) && (y1 > y0) && (_graph != null)) {
        _new.setBounds(x0, y0, x1 - x0, y1 - y0);
        _graph.add(_new);
      }
    }

    private void _draw() {
      Graphics g = getGraphics();
      if (g != null) {
        setXORMode(g);
        g.drawRect(Math.min(_x0, _x1), Math.min(_y0, _y1), Math.abs(_x1 - _x0),
                   Math.abs(_y1 - _y0));
        g.dispose();
      }
    }
  }
}
// end of class
