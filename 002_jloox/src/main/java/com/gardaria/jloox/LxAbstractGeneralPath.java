package com.gardaria.jloox;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.MouseInputAdapter;

/**
 * Common base for general paths made of a succession of segments, which can
 * be open or closed and decorated with line arrows.
 *
 * @see LxArrowElement
 **/

public abstract class LxAbstractGeneralPath extends LxPathElement
  implements Serializable, LxArrowElement, LxSymmetrical {
  /** The identifier given to the general path class. */
  static final String CLASS_NAME = "LxAbstractGeneralPath";

  /** The general path element name. */
  private static final String GENERAL_PATH = "general-path";

  /** true if the actions have already been initialized. */
  private static boolean actions_inited = false;

  /** The arrow decorating the shape. */
  private Arrow _arrow;

  /** The general path MouseListener. */
  private static MouseListener _current_lstnr = null;

  /** The general path MouseMotionListener. */
  private static MouseMotionListener _motion_lstnr = null;

  /** The floating path creation toolbar. */
  private static DialogFrame pathToolbar;

  /** The moveto button. */
  private static JButton moveto;

  /** The line button. */
  private static JButton line;

  /** The quad button. */
  private static JButton quad;

  /** The cubic button. */
  private static JButton cubic;

  /** The current path creation tool selected. */
  private static byte currentPathTool = 1;

  /**
   * The number of points of the currently selected segment type.
   */
  private static int currentPathToolNbSegPoint = 2;

  /**
   * The number of segment points still to create.
   */
  private static int nbSegPoint = 2;

  /**
   * Whether the next segment type choice is the first one of the path.
   */
  private static boolean firstChoice = true;

  /**
   * The number of segment type choices made in this path.
   */
  private static int nbChoice = 0;

  /**
   * Tells if another polypath is currently under creation.
   **/
  private static boolean pathInCreation = false;

  /**
   * Creates an empty path.
   * 
   * @see #LxAbstractGeneralPath(LxContainer)
   **/
  public LxAbstractGeneralPath() {
    this(CLASS_NAME, null);
  }

  /**
   * Creates an empty path connected to the specified parent.
   * 
   * @param parent
   *            the parent of the element
   **/
  public LxAbstractGeneralPath(LxContainer parent) {
    this(CLASS_NAME, parent);
  }

  /**
   * Creates an empty path with the specified class name.
   * 
   * @param path
   *            the path class name
   * @param parent
   *            the parent
   **/
  LxAbstractGeneralPath(String path, LxContainer parent) {
    super(path, parent, false);
    // register actions
    if (!actions_inited) {
      actions_inited = true;
      LxComponent.registerActionClass("toggle-open-polyline", LxPathElement.OpenCloseAction.class,
          LxAbstractGeneralPath.class);
    }
    _arrow = null;
    _initObjectVariables();
    LxAbstractGraph g = getGraph();
    if (g != null) {
      setLineArrow(g.getDefaultLineArrow());
    } else {
      setLineArrow(Lx.getDefaultLineArrow());
    }
    _postInitialize();
  }

  /**
   * Creates a clone of the path.
   * 
   * @return a clone of this path
   **/
  public Object clone() {
    LxAbstractGeneralPath obj = (LxAbstractGeneralPath)super.clone();
    if (obj == null) {
      return null;
    }
    obj._initObjectVariables();
    obj.setLineArrow(getLineArrow());
    return obj;
  }

  /**
   * Adds the specified handle to this path. When the path has no handle yet,
   * an invisible, non-resizing handle is added first.
   * 
   * @param h
   *          the handle to add
   * @param l
   *          passed on to the superclass
   **/
  void _addHandle(LxHandle h, boolean l) {
    if (getHandleCount() == 0) {
      LxHandle handle = new LxHandle(new Point2DDouble());
      handle.setResizes(false);
      handle.setVisible(false);
      super._addHandle(handle, false);
    }
    super._addHandle(h, l);
  }

  /**
   * Reads this path from the specified JLX stream.
   * 
   * @param in
   *          the input stream
   * @param name
   *          the name passed on to the superclass
   * @exception IOException
   *              if an I/O or parsing error occurs
   **/
  public void readFromJLX(InputStream in, String name) throws IOException {
    super.readFromJLX(in, name);
  }

  /**
   * Writes this path to the specified stream in JLX format.
   * 
   * @param out
   *          the output stream
   * @exception IOException
   *              if an I/O error occurs
   **/
  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
  }

  /**
   * Applies the default attributes of the specified graph, including its
   * default line arrow.
   * 
   * @param pa
   *          the graph providing the attributes
   **/
  protected void applyAttributes(LxAbstractGraph pa) {
    super.applyAttributes(pa);
    setLineArrow(pa.getDefaultLineArrow());
  }

  /**
   * Creates a path interactively with the specified class and view.
   * 
   * @param pathClass
   *          the class of the path to create
   * @param view
   *          the view on which the path is created
   **/
  protected static void createInteractively(Class pathClass, LxAbstractView view) {

    if (!pathInCreation) {
      if ((view.getEditMode() == LxAbstractView.EDITOR_MODE)
        || (view.getEditMode() == LxAbstractView.STANDARD_MODE)) {
        pathInCreation = true;
        view._createInteractively(new PolypathCreation(pathClass, view));
      }
    } else {
      pathToolbar.show();
      JOptionPane.showMessageDialog(null, Resources.get("general-pathError",
        "There's another path in creation"), Resources.get("general-pathTitle",
        "LxGeneralPath creation"), JOptionPane.ERROR_MESSAGE);
      pathToolbar.show();
    }
  }

  /**
   * Initializes object variables.
   **/
  private void _initObjectVariables() {
    _arrow = null;
  }

  /**
   * Creates a polygon approximation of the specified ellipse arc. The array
   * is filled by x,y coordinates.
   * 
   * @param xradius
   *          the x radius
   * @param yradius
   *          the y radius
   * @param ocx
   *          the center x coordinate
   * @param ocy
   *          the center y coordinate
   * @param startAngle
   *          the arc's starting point in degrees
   * @param arcAngle
   *          the angular extent of the arc, relative to the start angle. In
   *          degrees.
   * @param constraint
   *          the angle between 2 consecutive points of the polygon;
   *          non-positive values become 5, values above 90 become 90
   * @param close
   *          whether the center is added as first point when the arc is not
   *          a full turn
   * @return a polygon approximation of the specified ellipse
   */
  private static double[] _createPolygon(double xradius, double yradius, double ocx,
      double ocy, double startAngle, double arcAngle, double constraint, boolean close) {
    if (constraint <= 0) {
      constraint = 5;
    } else if (constraint > 90) {
      constraint = 90;
    }
    double angle, dx, dy;
    double endAngle = startAngle + arcAngle;
    double[] buffer = new double[740];
    int nn = 0;
    double x1 = ocx;
    double y1 = ocy;
    if (close && (arcAngle != 360)) {
      buffer[nn++] = ocx;
      buffer[nn++] = ocy;
    }
    for (angle = startAngle; (startAngle + 360 == endAngle) ? (angle < endAngle)
        : (angle <= endAngle); angle += constraint) {
      dx = ocx + xradius * Math.cos(Math.toRadians(angle));
      dy = ocy - yradius * Math.sin(Math.toRadians(angle));
      // ensures that there is no duplicates
      if ((dx != x1) || (dy != y1)) {
        x1 = dx;
        y1 = dy;
        buffer[nn++] = dx;
        buffer[nn++] = dy;
      }
    }
    if (((angle - constraint) != endAngle) && (!((startAngle == 0) && (endAngle == 360)))) {
      dx = ocx + xradius * Math.cos(Math.toRadians(endAngle));
      dy = ocy - yradius * Math.sin(Math.toRadians(endAngle));
      buffer[nn++] = dx;
      buffer[nn++] = dy;
    }
    double[] data = new double[nn];
    System.arraycopy(buffer, 0, data, 0, nn);
    return data;
  }

  /**
   * Copies the attributes of the specified element.
   * 
   * @param element
   *          the element from which the attributes must be copied
   **/
  private void _copyAttributes(LxElement element) {
    setLineColor(element.getLineColor());
    setPaint(element.getPaint());
    setLineThickness(element.getLineThickness());
    setLineDashes(element.getLineDashes());
    setLayers(element.getLayers());
    setTransparency(element.getTransparency());
    setName(element.getName());
    setSelectable(element.isSelectable());
    setZoomable(element.isZoomable());
    setSensitive(element.isSensitive());
    setUserMovable(element.isUserMovable());
    setUserResizable(element.isUserResizable());
    setTrajectory(element.getTrajectory());
    setTrajectoryIncrement(element.getTrajectoryIncrement());
    setTrajectoryOffset(element.getTrajectoryOffset());
    setBlinkingEnabled(element.isBlinkingEnabled());
    setVisible(element.isVisible());
  }

  /**
   * Returns the representation of the arrows of this path.
   * 
   * @return the arrow type, 0 when the path has no arrow
   **/
  public int getLineArrow() {
    return (_arrow == null) ? 0 : _arrow.getLineArrow();
  }

  /**
   * Sets the representation of the arrows of this path.
   * 
   * @param type
   *          the arrow type
   * @exception IllegalArgumentException
   *              if type is illegal
   * @see LxArrowElement
   * @see Arrow
   **/
  public void setLineArrow(int type) {
    if (type == getLineArrow()) {
      return;
    }
    if (_arrow == null) {
      _arrow = new Arrow(this);
    }
    // The arrow stays when the type becomes 0, so that undoing the change finds it.
    _arrow.setLineArrow(type);
  }

  /**
   * Builds a path click by click in a view. The first click starts the path; each next click
   * gives a point of the segment type chosen in the floating toolbar: a line or a moveto takes
   * one click, a quad two (control point, end), a cubic three. A double-click or Escape ends the
   * creation; a path without any drawn segment is then dropped.
   **/
  static class PolypathCreation extends MouseInputAdapter implements KeyListener {
    private final LxAbstractView _view;

    private final LxAbstractGeneralPath _path;

    /** The path built so far, in graph units. */
    private final GeneralPath _shape = new GeneralPath();

    /** The points clicked for the current segment. */
    private final float[] _points = new float[6];

    /** Whether a segment other than a moveto was added. */
    private boolean _drawn = false;

    PolypathCreation(Class pathClass, LxAbstractView view) {
      _view = view;
      try {
        _path = (LxAbstractGeneralPath) pathClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        pathInCreation = false;
        throw new IllegalArgumentException(pathClass + " has no usable no-arg constructor");
      }
      if (pathToolbar == null) {
        moveto = new JButton(Resources.get("general-pathMoveto", "Move to"));
        line = new JButton(Resources.get("general-pathLine", "Line"));
        quad = new JButton(Resources.get("general-pathQuad", "Quad"));
        cubic = new JButton(Resources.get("general-pathCubic", "Cubic"));
        JButton[] buttons = { moveto, line, quad, cubic };
        for (int i = 0; i < buttons.length; i++) {
          final byte tool = (byte) i;
          buttons[i].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              _setTool(tool);
            }
          });
        }
        pathToolbar = new DialogFrame(Resources.get("general-pathTitle", "LxGeneralPath creation"),
                                      buttons);
      }
      _setTool((byte) 1);
      if (view.isShowing()) {
        Point p = view.getLocationOnScreen();
        pathToolbar.setLocation(p.x, Math.max(0, p.y - pathToolbar.getHeight()));
      }
      pathToolbar.setVisible(true);
    }

    /** Chooses the type of the next segment: 0 moveto, 1 line, 2 quad, 3 cubic. */
    static void _setTool(byte tool) {
      currentPathTool = tool;
      currentPathToolNbSegPoint = (tool < 2) ? 2 : 2 * tool;
      nbSegPoint = currentPathToolNbSegPoint;
      // The button of the current tool is the disabled one.
      moveto.setEnabled(tool != 0);
      line.setEnabled(tool != 1);
      quad.setEnabled(tool != 2);
      cubic.setEnabled(tool != 3);
    }

    public void mousePressed(MouseEvent e) {
      if (e.getClickCount() > 1) {
        _end();
        return;
      }
      double zoom = _view.getZoomFactor();
      float x = (float) _view._grid.applyUnzoomedX(e.getX() / zoom);
      float y = (float) _view._grid.applyUnzoomedY(e.getY() / zoom);
      if (_shape.getCurrentPoint() == null) {
        _shape.moveTo(x, y);
        _path.setPath(_shape);
        _view.getGraph().add(_path);
        return;
      }
      int n = currentPathToolNbSegPoint - nbSegPoint;
      _points[n] = x;
      _points[n + 1] = y;
      nbSegPoint -= 2;
      if (nbSegPoint > 0) {
        return;
      }
      switch (currentPathTool) {
      case 0:
        _shape.moveTo(x, y);
        break;
      case 1:
        _shape.lineTo(x, y);
        break;
      case 2:
        _shape.quadTo(_points[0], _points[1], x, y);
        break;
      default:
        _shape.curveTo(_points[0], _points[1], _points[2], _points[3], x, y);
      }
      _drawn |= currentPathTool != 0;
      _path.setPath(_shape);
      // A moveto is followed by lines until another tool is chosen.
      _setTool((currentPathTool == 0) ? 1 : currentPathTool);
    }

    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        _end();
      }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /** Ends the creation, so that another may start. */
    private void _end() {
      _view._endCreation(this);
      pathToolbar.setVisible(false);
      pathInCreation = false;
      LxAbstractGraph g = _path.getGraph();
      if (!_drawn && (g != null)) {
        g.remove(_path);
      }
    }
  }

}
//end of class
