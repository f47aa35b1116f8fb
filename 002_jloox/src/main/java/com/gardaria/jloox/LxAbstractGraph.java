package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Holds the components of a drawing, links included, in painting order; the
 * selection, in selection order; the views showing it, which it repaints on
 * every change; and the undo history.
 * <p>
 * Undo: the edits added since the last finishUndoEdit make one step.
 **/
public abstract class LxAbstractGraph implements LxContainer, Serializable {

  /** The identifier that starts a graph in JLX format. */
  static final String FORMAT = "JLX-1";

  private final Vector _components = new Vector();

  private final Vector _selection = new Vector();

  private final Vector _views = new Vector();

  private int _defaultLineArrow = Lx.getDefaultLineArrow();

  private final UndoManager _undoManager = new UndoManager();

  /** The step being recorded, or null. */
  private CompoundEdit _edit;

  /** Set while undoing or redoing: the edits made meanwhile are not recorded. */
  private boolean _undoing;

  protected LxAbstractGraph() {
  }

  // ------------------------------------------------------------ components

  public void add(LxComponent c) {
    add(c, _components.size());
  }

  /** Adds the component at the index of the painting order, leaving its former graph. */
  public void add(LxComponent c, int index) {
    if (c.getGraph() != null) {
      c.getGraph().remove(c);
    }
    _components.add(Math.min(index, _components.size()), c);
    if (c.isSelected()) {
      _selection.add(c);
    }
    c._setGraph(this);
    _repaint();
  }

  public void remove(LxComponent c) {
    if (!_components.remove(c)) {
      return;
    }
    _selection.remove(c);
    c._setGraph(null);
    _repaint();
  }

  public LxComponent[] getComponents() {
    return (LxComponent[]) _components.toArray(new LxComponent[_components.size()]);
  }

  public int getComponentCount() {
    return _components.size();
  }

  int _indexOf(LxComponent c) {
    return _components.indexOf(c);
  }

  /** Paints the visible components in order, in graph units. */
  public void paint(Graphics2D g) {
    LxComponent[] all = getComponents();
    for (int i = 0; i < all.length; i++) {
      if (all[i].isVisible()) {
        all[i]._paintClipped(g);
      }
    }
  }

  // ------------------------------------------------------------ selection

  /** Returns the selected components, an LxComponent[], in selection order. */
  public Object[] getSelectedObjects() {
    return _selection.toArray(new LxComponent[_selection.size()]);
  }

  void _selectionChanged(LxComponent c, boolean selected) {
    if (selected) {
      _selection.add(c);
    } else {
      _selection.remove(c);
    }
  }

  public void unselectAll() {
    Object[] sel = getSelectedObjects();
    for (int i = 0; i < sel.length; i++) {
      ((LxComponent) sel[i]).setSelected(false);
    }
  }

  /**
   * Selects the selectable, visible components whose bounds lie inside r;
   * unless add is set the others are unselected first.
   **/
  public void select(Rectangle2D r, boolean add) {
    if (!add) {
      unselectAll();
    }
    LxComponent[] all = getComponents();
    for (int i = 0; i < all.length; i++) {
      Rectangle2D b = all[i].getBounds2D();
      if (all[i].isVisible() && r.getMinX() <= b.getMinX() && b.getMaxX() <= r.getMaxX()
          && r.getMinY() <= b.getMinY() && b.getMaxY() <= r.getMaxY()) {
        all[i].setSelected(true);
      }
    }
  }

  /** Moves every selected, unlocked, user-movable component but links by (dx,dy). */
  public void dragSelection(double x, double y, double dx, double dy) {
    LxComponent[] sel = (LxComponent[]) getSelectedObjects();
    for (int i = 0; i < sel.length; i++) {
      LxComponent c = sel[i];
      if (!c.isLocked() && c.isUserMovable() && !(c instanceof LxAbstractLink)) {
        c.setLocation(c.getX() + dx, c.getY() + dy);
      }
    }
  }

  // ------------------------------------------------------------ views

  public int getViewCount() {
    return _views.size();
  }

  public LxAbstractView getView(int i) {
    return (LxAbstractView) _views.get(i);
  }

  void _addView(LxAbstractView v) {
    if (!_views.contains(v)) {
      _views.add(v);
    }
  }

  void _removeView(LxAbstractView v) {
    _views.remove(v);
  }

  void _repaint() {
    for (int i = 0; i < _views.size(); i++) {
      ((LxAbstractView) _views.get(i)).repaint();
    }
  }

  /** Repaints the views where the components lie. */
  void forceRepaint(LxComponent[] components) {
    _repaint();
  }

  // ------------------------------------------------------------ defaults

  public int getDefaultLineArrow() {
    return _defaultLineArrow;
  }

  /** Sets the arrow of new lines and paths; @exception IllegalArgumentException for an invalid code */
  public void setDefaultLineArrow(int arrow) {
    Arrow._verifyLineArrow(arrow);
    _defaultLineArrow = arrow;
  }

  // ------------------------------------------------------------ undo

  /** Adds the edit to the step being recorded. */
  public void addUndoEdit(UndoableEdit edit) {
    if (_undoing) {
      return;
    }
    if (_edit == null) {
      _edit = new CompoundEdit();
    }
    _edit.addEdit(edit);
  }

  /** Closes the edits added since the last call into one undoable step. */
  public void finishUndoEdit() {
    if (_edit != null) {
      _edit.end();
      _undoManager.addEdit(_edit);
      _edit = null;
    }
  }

  /** Undoes the last step; @exception javax.swing.undo.CannotUndoException if there is none */
  public void undo() {
    finishUndoEdit();
    _undoing = true;
    try {
      _undoManager.undo();
    } finally {
      _undoing = false;
    }
    _repaint();
  }

  /** Redoes the last step undone; @exception javax.swing.undo.CannotRedoException if there is none */
  public void redo() {
    finishUndoEdit();
    _undoing = true;
    try {
      _undoManager.redo();
    } finally {
      _undoing = false;
    }
    _repaint();
  }

  // ------------------------------------------------------------ JLX

  /** Writes the graph: each component as its class name and its own data. */
  public void saveAsJLX(OutputStream out) throws IOException {
    LxSaveUtils.writeString(out, FORMAT);
    LxSaveUtils.writeInt(out, _defaultLineArrow);
    LxComponent[] all = getComponents();
    LxSaveUtils.writeInt(out, all.length);
    for (int i = 0; i < all.length; i++) {
      LxSaveUtils.writeString(out, all[i].getClass().getName());
      all[i].saveAsJLX(out);
    }
    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Replaces the components by those read, each made by the no-arg
   * constructor of its class; then the post-processings they added run and
   * the undo history is cleared.
   **/
  public void readFromJLX(InputStream in) throws IOException {
    String version = LxSaveUtils.readString(in);
    if (!FORMAT.equals(version)) {
      throw new IOException("not a JLX graph: " + version);
    }
    int arrow = LxSaveUtils.readInt(in);
    LxComponent[] read = new LxComponent[LxSaveUtils.readInt(in)];
    Vector saved = LxSaveUtils._startReading();
    try {
      for (int i = 0; i < read.length; i++) {
        read[i] = _newComponent(LxSaveUtils.readString(in));
        read[i].readFromJLX(in, version);
      }
      LxSaveUtils.readEndOfPart(in);
      LxComponent[] old = getComponents();
      for (int i = 0; i < old.length; i++) {
        remove(old[i]);
      }
      setDefaultLineArrow(arrow);
      for (int i = 0; i < read.length; i++) {
        add(read[i]);
      }
      LxSaveUtils._runPostProcessings();
    } finally {
      LxSaveUtils._finishReading(saved);
    }
    _edit = null;
    _undoManager.discardAllEdits();
  }

  private static LxComponent _newComponent(String className) throws IOException {
    try {
      return (LxComponent) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new IOException("JLX: cannot make a " + className + ": " + e, e);
    }
  }
}
// end of class
