/*
 * Moves the selected components while button 1 is held without Ctrl, and ends the gesture when the
 * button is released. Each drag step converts the pixel motion since the last anchor (_x, _y) into
 * unzoomed units. Shift can lock that motion to one axis, and the grid can snap it. The delta then
 * goes to the graph and to the pressed component. On release it restores selection drawing and the
 * saved cursor, fires the component's release or double-click, and removes itself as the active
 * input.
 */
package com.gardaria.jloox;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

class DragMoveInput extends LxAbstractView.MouseInput {
  private final LxAbstractView.Lasso lasso;

  DragMoveInput(LxAbstractView.Lasso lasso) {
    lasso.view.super();

    this.lasso = lasso;
  }

  public void mouseDragged(MouseEvent e) {
    // Repeated events at the anchor point carry no motion and are dropped.
    if (e.getX() == _x && e.getY() == _y) return;

    if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
        && ((e.getModifiers() & InputEvent.CTRL_MASK) == 0)) {
      if (_comp == null) return;

      double zoom = lasso.view.getZoomFactor();
      double dx = (e.getX() - _x) / zoom;
      double dy = (e.getY() - _y) / zoom;

      // With Shift, the first step picks the axis with the larger travel from the press point
      // (_x0, _y0). _dir then stays 1 (horizontal only) or 2 (vertical only) for the rest of the
      // drag.
      if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
        if (_dir == 1) dy = 0;
        else if (_dir == 2) dx = 0;
        else if (Math.abs(e.getX() - _x0) > Math.abs(e.getY() - _y0)) {
          _dir = 1;
          dy = 0;
        } else {
          _dir = 2;
          dx = 0;
        }
      }

      if (lasso.view._grid.isEnabled()) {
        // Snapping rewrites dx as the distance to the snapped position. The anchor only moves by
        // the snapped amount, so when snapping yields 0 the pointer offset keeps adding up until
        // it reaches the next grid step.
        dx = lasso.view._grid.applyUnzoomedX(_comp.getX() + dx) - _comp.getX();

        if (dx != 0) _x += (int) (dx * zoom);

        dy = lasso.view._grid.applyUnzoomedY(_comp.getY() + dy) - _comp.getY();

        if (dy != 0) _y += (int) (dy * zoom);
      } else {
        _x = e.getX();
        _y = e.getY();
      }

      if (lasso.view.getEditMode() == LxAbstractView.EDITOR_MODE) {
        final int x = e.getX();
        final int y = e.getY();

        // Selection drawing is suspended during the drag unless dragging handles are meant to stay
        // visible.
        if (!lasso.view._draggingHandlesVisible) {
          lasso.view._drawSelection = false;
        }

        // The pointer is passed in unzoomed coordinates together with the snapped delta.
        lasso.view.getGraph().dragSelection(e.getX() / zoom,
            e.getY() / zoom, dx, dy);

        // Scroll the enclosing viewport when the pointer leaves the visible area
        if (lasso.view.getParent() instanceof JViewport) {
          final JViewport viewport = (JViewport) lasso.view.getParent();

          if (viewport.getParent() instanceof JScrollPane) {
            final Point old = viewport.getViewPosition();
            final Dimension dim = viewport.getExtentSize();
            final Point _new = new Point(old);
            final Dimension size = lasso.view.getSize();

            // Example: the view position is x 200 and the extent width is 300. A pointer at x 550
            // is 50 past the right edge, so the view moves to x 250, clamped so the visible area
            // does not run past the view width. A pointer left of 200 moves the view left, but not
            // below 0.
            if (x < old.getX()) {
              _new.x = (int) (_new.x - (old.getX() - x));

              if (_new.x < 0) _new.x = 0;
            } else if (x > old.getX() + dim.getWidth()) {
              _new.x = (int) (_new.x + (x - (old.getX() + dim.getWidth())));

              if (_new.x + dim.getWidth() > size.getWidth())
                _new.x = (int) (size.getWidth() - dim.getWidth());
            }

            if (y < old.getY()) {
              _new.y = (int) (_new.y - (old.getY() - y));

              if (_new.y < 0) _new.y = 0;
            } else if (y > old.getY() + dim.getHeight()) {
              _new.y = (int) (_new.y + (y - (old.getY() + dim.getHeight())));

              if (_new.y + dim.getHeight() > size.getHeight())
                _new.y = (int) (size.getHeight() - dim.getHeight());
            }

            if (!_new.equals(old)) {
              viewport.setViewPosition(_new);
            }
          }
        }
      }

      _comp._fireMouseDragged(e, e.getX() / zoom, e.getY() / zoom, dx,
          dy);
    }
  }

  public void mouseReleased(MouseEvent e) {
    // Selection drawing that was turned off during the drag is turned back on, and the selected
    // components are repainted.
    if (!lasso.view._draggingHandlesVisible) {
      lasso.view._drawSelection = true;
      lasso.view._graph.forceRepaint((LxComponent[]) lasso.view
          .getGraph().getSelectedObjects());
    }

    if (_comp == null) {
      return;
    }

    double zoom = lasso.view.getZoomFactor();

    _comp._fireMouseReleased(e, e.getX() / zoom, e.getY() / zoom);

    if (e.getClickCount() == 2) {
      _comp._fireMouseDoubleClicked(e, e.getX() / zoom,
          e.getY() / zoom);
    } else if (((e.getModifiers() & InputEvent.SHIFT_MASK) != 0)
        && (lasso._x_click == e.getX()) && (lasso._y_click == e.getY())
        && _comp.isSelected()) {
      _comp.setSelected(false);
    }

    if (lasso._cursor != null) {
      lasso.view.setCursor(lasso._cursor);
    }

    lasso._cursor = null;

    remove();
  }
}
