/*
 * Draws a rubber-band rectangle in XOR mode while the pointer is dragged, and hands the covered
 * area to the view's selection on release. Drawing the same rectangle twice in XOR mode erases it.
 * So each step first redraws the old band to remove it, then draws the new one, and _eraseOld
 * records whether a band is currently on screen.
 */
package com.gardaria.jloox;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

class RubberBandInput extends LxAbstractView.MouseInput {
  private int _last_x;

  private int _last_y;

  private Graphics _graphics;

  private final LxAbstractView.Lasso lasso;

  RubberBandInput(LxAbstractView.Lasso lasso) {
    lasso.view.super();

    this.lasso = lasso;

    _last_x = 0; _last_y = 0;
    _graphics = null;
  }

  public void add(int x, int y) {
    super.add(x, y);
    _last_x = x;
    _last_y = y;
    // Clearing the cached Graphics makes _draw fetch a new one and set it to XOR mode.
    _graphics = null;
    _draw();
    _eraseOld = true;
  }

  void _draw() {
    // Nothing is drawn while the lasso is not displayed.
    if (!lasso._displayed) return;
    if (_graphics == null) {
      _graphics = lasso.view.getGraphics();
      lasso.view.setXORMode(_graphics);
    }
    Rectangle rect = _getBand();
    _graphics.drawRect(rect.x, rect.y, rect.width, rect.height);
  }

  private Rectangle _getBand() {
    // Normalizes the band so width and height are never negative: an anchor at x 50 and a pointer
    // at x 20 give x 20, width 30.
    int w = _last_x - _x;
    int h = _last_y - _y;

    int x = (w >= 0) ? _x : _x + w;
    int y = (h >= 0) ? _y : _y + h;

    w = Math.abs(w);
    h = Math.abs(h);

    return new Rectangle(x, y, w, h);
  }

  public void mouseDragged(MouseEvent e) {
    final int x = e.getX();
    final int y = e.getY();

    // Scroll the enclosing viewport when the pointer leaves the visible area
    if (lasso.view.getParent() instanceof JViewport) {
      final JViewport viewport = (JViewport) lasso.view.getParent();

      if (viewport.getParent() instanceof JScrollPane) {
        final Point old = viewport.getViewPosition();
        final Dimension dim = viewport.getExtentSize();
        final Point _new = new Point(old);
        final Dimension size = lasso.view.getSize();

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
          // The band is erased before the scroll, so the next drag draws a new one.
          if (_eraseOld) {
            _draw();
            _eraseOld = false;
          }

          viewport.setViewPosition(_new);
          // The Graphics obtained before the scroll is released, and a new one is fetched on the
          // next draw.
          if (_graphics != null) _graphics.dispose();
          _graphics = null;
          _last_x = e.getX();
          _last_y = e.getY();

          return;
        }
      }
    }

    // The old band is erased before the anchor corner moves, otherwise the XOR redraw would land
    // on the wrong rectangle.
    if (_eraseOld) _draw();

    _last_x = e.getX();
    _last_y = e.getY();

    _draw();
    _eraseOld = true;
  }

  public void mouseReleased(MouseEvent e) {
    // Any visible band is erased before the selection is applied.
    if (_eraseOld)
      _draw();

    remove();

    if (lasso._displayed) {
      lasso.view.select(_getBand());
    }

    // The Graphics is released only after the final erase has used it.
    if (_graphics != null) _graphics.dispose();
    _graphics = null;
  }
}
