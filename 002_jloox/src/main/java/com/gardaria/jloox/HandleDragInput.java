/*
 * Drives a resize handle while it is dragged and applies the result when the button is released.
 * Each drag step sends the handle the grid-snapped, unzoomed pointer minus the unzoomed anchor. It
 * then moves the anchor (_x, _y) to where the handle now sits on its resized component. On
 * release, when the lasso is resizing several components, the others are scaled and shifted to
 * match the resized one, and the undo edit is closed.
 */
package com.gardaria.jloox;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.RectangularShape;

class HandleDragInput extends LxAbstractView.MouseInput {
  private final LxAbstractView.Lasso lasso;

  HandleDragInput(LxAbstractView.Lasso lasso) {
    lasso.view.super();

    this.lasso = lasso;
  }

  public void mouseDragged(MouseEvent e) {
    if (e.getX() == _x && e.getY() == _y) return;

    if (_handle == null) return;

    LxComponent comp = _handle.getComponent();
    double zoom = lasso.view.getZoomFactor();
    int x = e.getX();
    int y = e.getY();

    // Shift locks the drag to one axis: the axis with more travel from the press point wins, and
    // the other coordinate is pinned to its press value.
    if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
      if (_dir == 1) {
        y = _y0;
      } else if (_dir == 2) {
        x = _x0;
      } else if (Math.abs(e.getX() - _x0) > Math.abs(e.getY() - _y0)) {
        _dir = 1;
        y = _y0;
      } else {
        _dir = 2;
        x = _x0;
      }
    }

    // The delta is measured from the unzoomed anchor, which is re-derived from the component
    // below, so small rounding in earlier steps does not build up.
    _handle._fireDragged(lasso.view, e, lasso.view._grid.applyUnzoomedX(x
        / zoom)
        - (_x / zoom), lasso.view._grid.applyUnzoomedY(y / zoom)
        - (_y / zoom));

    final double x0 = comp.getCenterX();
    final double y0 = comp.getCenterY();
    final double w = comp.getWidth();
    final double h = comp.getHeight();
    // The handle's center values are read as fractions of the component size, measured from its
    // center, and NaN counts as 0.
    double fracX = _handle.getCenterX();

    if (Double.isNaN(fracX)) fracX = 0;

    double fracY = _handle.getCenterY();

    if (Double.isNaN(fracY)) fracY = 0;

    // Example: center x 50, width 40, fraction 0.5 and zoom 2 give (50 + 20) * 2 = 140 for a
    // zoomable component. A non-zoomable one keeps its pixel size, so only the center is scaled:
    // 50 * 2 + 20 = 120.
    if ((zoom == 1) || (comp.isZoomable())) {
      _x = (int) ((x0 + fracX * w) * zoom);
      _y = (int) ((y0 + fracY * h) * zoom);
    } else {
      _x = (int) ((comp.getCenterX() * zoom) + (fracX * comp
          .getWidth()));
      _y = (int) ((comp.getCenterY() * zoom) + (fracY * comp
          .getHeight()));
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (_handle != null) {
      _handle._fireReleased(lasso.view, e);
      final LxComponent comp = _handle.getComponent();

      if (comp != null) {
        if (lasso._resize_multiple) {
          final RectangularShape shape = comp.getBounds2D();
          // Example: original bounds at x 10, width 100, resized to width 200 at x 10, give ratioX
          // 2. Another component at x 60 has ox -50, which scales to -100, so it moves to x 110
          // and its width doubles.
          final double ratioX = shape.getWidth()
                                / lasso._original_size.getWidth();
          final double ratioY = shape.getHeight()
                                / lasso._original_size.getHeight();
          final double dx = shape.getX() - lasso._original_size.getX();
          final double dy = shape.getY() - lasso._original_size.getY();
          final LxComponent[] components = (LxComponent[]) lasso.view.getGraph()
              .getSelectedObjects();

          for (int i = 0; i < components.length; i++) {
            final LxComponent c = components[i];

            // The dragged component itself, locked components and links are not changed.
            if (c == comp) continue;

            if (c.isLocked()) continue;

            if (c instanceof LxAbstractLink) continue;

            final double ox = lasso._original_size.getX() - c.getX();
            final double oy = lasso._original_size.getY() - c.getY();
            final double _ox = ox * ratioX;
            final double _oy = oy * ratioY;

            if (c.isUserMovable()) {
              c.setLocation(shape.getX() - _ox, shape.getY() - _oy);
            }

            if (c.isUserResizable()
                && !(c instanceof LxNotResizable)) {
              c.setSize(c.getWidth() * ratioX, c.getHeight()
                  * ratioY);
            }
          }

          // The undo edit is closed only after every other component has been updated.
          lasso.view.getGraph().finishUndoEdit();
        }

        if (e.getClickCount() == 2) {
          double zoom = lasso.view.getZoomFactor();

          comp._fireMouseDoubleClicked(e, e.getX() / zoom,
              e.getY() / zoom);
        }
      }
    }

    lasso.view.setCursor(lasso._cursor);
    lasso._cursor = null;
    remove();
  }
}
