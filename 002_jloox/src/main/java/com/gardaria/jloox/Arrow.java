/*
 * Builds arrowhead shapes for line elements and holds one element's arrow type with undo support.
 * The static part turns the type bits into zero, one or two shapes, each rotated and moved onto a
 * segment end. On an instance, setLineArrow and TypeEdit both go through _setType. _setType
 * validates the type, records an edit and notifies the host.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.undo.AbstractUndoableEdit;

class Arrow
    implements LxArrowElement, LxConstants, Serializable {

  /**
   * Shared result for type 0, so no array is allocated.
   */
  static private final Shape[] NO_ARROWS = new Shape[0];

  static private Shape FILLED_ARROW;

  static private Shape NORMAL_ARROW;

  static {
    // init arrows
    GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    // Both templates have the tip at the origin and the base at y=-6. The filled one is a
    // triangle; the normal one is a V outline notched in to (0,-2).
    gp.moveTo(0, 0);
    gp.lineTo(4, -6);
    gp.lineTo(-4, -6);
    gp.closePath();
    FILLED_ARROW = gp;
    gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    gp.moveTo(0, 0);
    gp.lineTo(4, -6);
    gp.lineTo(3, -6);
    gp.lineTo(0, -2);
    gp.lineTo(-3, -6);
    gp.lineTo(-4, -6);
    gp.closePath();
    NORMAL_ARROW = gp;
  }

  private LxElement _host;

  private int _type = -1;

  private static final String TYPE_UNDO = "arrow-typeUndo";

  Arrow(LxElement host) {
    _type = 0;
    this._host = host;
  }

  /**
   * Bit 1 draws at the start/target pair, bit 2 at the start2/target2 pair, and bit 4 fills the
   * head. For example, 7 gives two filled heads and 5 gives one filled head at the first pair.
   * With neither end bit set (8 or 12), one head goes mid-segment.
   */
  static Shape[] _getArrows(LxArrowElement element, Point2D start, Point2D target, Point2D start2,
                            Point2D target2) {
    int type = element.getLineArrow();
    if (type == 0) {
      return NO_ARROWS;
    }
    boolean filled = (type & 4) != 0;
    if (((type & 1) != 0) && ((type & 2) != 0)) {
      return new Shape[] { _getShape(start, target, filled), _getShape(start2, target2, filled) };
    }
    if ((type & 1) != 0) {
      return new Shape[] { _getShape(start, target, filled) };
    }
    if ((type & 2) != 0) {
      return new Shape[] { _getShape(start2, target2, filled) };
    }
    // neither end: a single arrow in the middle of the last segment
    double x = start2.getX() + (target2.getX() - start2.getX()) / 2;
    double y = start2.getY() + (target2.getY() - start2.getY()) / 2;
    Point2D middle = new Point2D.Double(x, y);
    return new Shape[] { _getShape(middle, target2, filled) };
  }

  static private Shape _getShape(Point2D start, Point2D target, boolean filled) {
    Shape sp = filled ? FILLED_ARROW : NORMAL_ARROW;
    double dx = start.getX() - target.getX();
    double dy = start.getY() - target.getY();
    // The tip sits at start and the base points toward target. For start (0,0) and target (0,-10),
    // dx=0 and dy=10, so the angle is 0 and the template is only translated.
    double angle = Math.atan2(dx, dy);
    AffineTransform at = new AffineTransform();
    at.translate(start.getX(), start.getY());
    at.rotate(-angle);
    return at.createTransformedShape(sp);
  }

  /**
   * Only 0, 1, 2, 3, 5, 6, 7, 8 and 12 are accepted; 4 alone is rejected.
   */
  static void _verifyLineArrow(int arrow) {
    if ((arrow != 0) && (arrow != 1) && (arrow != 2) && (arrow != 8) && (arrow != 3) && (arrow != 5) && (arrow != 6) && (arrow != 12) && (arrow != 7)) {
      throw new IllegalArgumentException("unknown line arrow: " + arrow);
    }
  }

  private void _setType(int newtype, boolean undo) {
    if (newtype == _type) {
      return;
    }
    int oldtype = _type;
    // Old bounds are taken before the change so the host can repaint the area the previous arrows
    // covered.
    Rectangle2D r1 = _host.getStrokedBounds2D();
    // Validation comes before assignment, so a rejected type leaves _type unchanged.
    _verifyLineArrow(newtype);
    _type = newtype;
    if (undo) {
      // TypeEdit reads the new type from _type, so it must be built after the assignment.
      _host.addUndoEdit(new TypeEdit(this, oldtype));
    }
    _host.fireComponentMorphed(r1);
    _host._firePropertyChanged("arrow", new Integer(oldtype), new Integer(newtype));
  }

  public int getLineArrow() {
    return _type;
  }

  public void setLineArrow(int newValue) {
    _setType(newValue, true);
  }

  /** The change of an arrow's type, undone and redone without a new edit. */
  static class TypeEdit extends AbstractUndoableEdit {

    private final Arrow _arrow;

    private final int _old;

    private final int _new;

    TypeEdit(Arrow arrow, int oldType) {
      _arrow = arrow;
      _old = oldType;
      _new = arrow._type;
    }

    public void undo() {
      super.undo();
      // Passing false keeps undo and redo from recording another edit.
      _arrow._setType(_old, false);
    }

    public void redo() {
      super.redo();
      _arrow._setType(_new, false);
    }

    public String getPresentationName() {
      return Resources.get(TYPE_UNDO, "arrow");
    }
  }
}
// end of class
