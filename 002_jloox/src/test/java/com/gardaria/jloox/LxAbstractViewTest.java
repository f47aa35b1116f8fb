/*
 * Tests the graph view end to end. Each test builds LxGraph models, shows the views in a JFrame
 * inside scroll panes, and sends synthetic mouse events straight to a view on the event thread. It
 * then checks selection, geometry, zoom, grid, undo, JLX save and read, popups and drag-and-drop.
 * The edt helper runs each body through invokeAndWait and unwraps its failure. show creates the
 * frame that dispose closes after each test. The press, drag and release helpers build events
 * carrying button-1 state, so the view treats them as a real drag.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Drives the view with synthetic mouse events, as a user would, in a window under Xvfb. */
public class LxAbstractViewTest {
  /**
   * Pressed and dragged events carry B1 so they read as button-1 activity, while a release carries
   * only the extra masks, because the button is no longer down.
   */
  private static final int B1 = InputEvent.BUTTON1_DOWN_MASK;

  private static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;

  /** A failed path creation leaves the next one a modal error box: the tests then end by timeout. */
  @Rule
  public Timeout timeout = Timeout.seconds(30);

  /**
   * Set by show and disposed after each test; it stays null if a test never shows a frame.
   */
  private JFrame frame;

  /**
   * Lets the lambdas throw checked exceptions, which Runnable.run cannot.
   */
  interface Body {
    void run() throws Exception;
  }

  /** Runs the body on the event thread, rethrowing its failure. */
  private static void edt(final Body body) throws Throwable {
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            body.run();
          } catch (Exception e) {
            // The checked exception is wrapped so it can leave run; the catch below unwraps it
            // again.
            throw new RuntimeException(e);
          }
        }
      });
    } catch (InvocationTargetException e) {
      // invokeAndWait wraps whatever run threw. A RuntimeException with a cause (the wrapper made
      // above) gives back that cause; anything else, such as an AssertionError, is rethrown
      // unchanged.
      Throwable t = e.getCause();
      throw (t instanceof RuntimeException && t.getCause() != null) ? t.getCause() : t;
    }
  }

  /** Shows the views side by side in a frame, each in a scroll pane. */
  private void show(LxAbstractView... views) {
    frame = new JFrame();
    // One row with any number of columns puts the views side by side.
    frame.getContentPane().setLayout(new GridLayout(1, 0));
    for (LxAbstractView v : views) {
      frame.getContentPane().add(new JScrollPane(v));
    }
    // Each view gets about 200 by 240 pixels, so a drag to y 300 lies past the bottom of the
    // visible area.
    frame.setBounds(0, 0, 200 * views.length + 20, 240);
    frame.setVisible(true);
    // Lays out the frame so that viewport sizes exist before the first event.
    frame.validate();
  }

  @After
  public void dispose() throws Throwable {
    edt(() -> {
      // Closes any popup the right-click test left open before the frame goes.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      if (frame != null) frame.dispose();
    });
  }

  private static LxAbstractView view(LxGraph g) {
    LxAbstractView v = new LxAbstractView();
    v.setGraph(g);
    return v;
  }

  private static LxRectangle rect(LxGraph g, double x, double y, double w, double h) {
    return new LxRectangle(g, new Rectangle2D.Double(x, y, w, h));
  }

  /**
   * dispatchEvent is synchronous, so the view's listeners have run when this returns; popupTrigger
   * is always false here.
   */
  private static void mouse(Component c, int id, int x, int y, int mods, int clicks, int button) {
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false,
                                   button));
  }

  private static void press(Component c, int x, int y, int mods) {
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y, B1 | mods, 1, MouseEvent.BUTTON1);
  }

  private static void drag(Component c, int x, int y, int mods) {
    // Motion events report NOBUTTON and zero clicks, as AWT does while dragging.
    mouse(c, MouseEvent.MOUSE_DRAGGED, x, y, B1 | mods, 0, MouseEvent.NOBUTTON);
  }

  private static void release(Component c, int x, int y, int mods) {
    mouse(c, MouseEvent.MOUSE_RELEASED, x, y, mods, 1, MouseEvent.BUTTON1);
  }

  private static void click(Component c, int x, int y, int mods) {
    press(c, x, y, mods);
    release(c, x, y, mods);
  }

  private static void doubleClick(Component c, int x, int y) {
    // The press carries a click count of 2, which interactive path creation is expected to treat
    // as the end of the path.
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y, B1, 2, MouseEvent.BUTTON1);
    release(c, x, y, 0);
  }

  private static void dragFromTo(Component c, int x0, int y0, int x1, int y1, int mods) {
    press(c, x0, y0, mods);
    // A midpoint step comes before the final drag, with integer halves: from (65,65) to (5,5) it
    // passes (35,35).
    drag(c, (x0 + x1) / 2, (y0 + y1) / 2, mods);
    drag(c, x1, y1, mods);
    release(c, x1, y1, mods);
  }

  private static Object[] selection(LxGraph g) {
    return g.getSelectedObjects();
  }

  @Test
  public void showsAGraphInAScrollPaneAndZooms() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      rect(g, 0, 0, 300, 100);
      LxAbstractView v = view(g);
      show(v);
      JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, v);
      Dimension d1 = v.getPreferredSize();
      v.setZoomFactor(2);
      frame.validate();
      // A fixed margin plus the graph's extent times the zoom. At zoom 1 that is margin+300; zoom
      // 2 gives margin+600, which is d1+300; zoom 0.5 gives margin+150, which is d1-150.
      assertEquals(new Dimension(d1.width + 300, d1.height + 100), v.getPreferredSize());
      assertEquals(d1.width + 300, sp.getViewport().getViewSize().width);
      v.setZoomFactor(0.5);
      assertEquals(new Dimension(d1.width - 150, d1.height - 50), v.getPreferredSize());
      // a component added past the edge widens the view when it is next painted
      rect(g, 500, 0, 10, 10);
      v.paintImmediately(v.getVisibleRect());
      frame.validate();
      // d1.width-300 is the margin. At zoom 0.5 the graph now reaches x 510, which is 255 pixels.
      assertEquals(d1.width - 300 + 255, sp.getViewport().getViewSize().width);
    });
  }

  @Test
  public void selectsByClickShiftClickAndRubberBand() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      LxRectangle a = rect(g, 10, 10, 20, 20);
      LxRectangle b = rect(g, 40, 40, 10, 10);
      LxAbstractView v = view(g);
      show(v);
      click(v, 20, 20, 0);
      assertArrayEquals(new Object[] { a }, selection(g));
      // Shift-click toggles: this adds b, and the next one removes a.
      click(v, 45, 45, SHIFT);
      assertArrayEquals(new Object[] { a, b }, selection(g));
      click(v, 20, 20, SHIFT);
      assertArrayEquals(new Object[] { b }, selection(g));
      // A plain click on empty space clears the selection.
      click(v, 150, 150, 0);
      assertEquals(0, selection(g).length);
      // at zoom 2 the band (5,5)-(65,65) covers a (pixels 20..60) but not b (80..100)
      v.setZoomFactor(2);
      dragFromTo(v, 65, 65, 5, 5, 0);
      assertArrayEquals(new Object[] { a }, selection(g));
      // With Shift, the band from pixel 75 to 105 (graph 37.5 to 52.5) covers b at 40..50 and adds
      // it to the selection.
      dragFromTo(v, 75, 75, 105, 105, SHIFT);
      assertArrayEquals(new Object[] { a, b }, selection(g));
    });
  }

  @Test
  public void rubberBandThatScrollsTheViewLeavesNoBandBehind() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      rect(g, 580, 580, 10, 10);
      // the bands are drawn into an image, which is blank again once each band is erased
      final BufferedImage img = new BufferedImage(700, 700, BufferedImage.TYPE_INT_RGB);
      // getGraphics is overridden so the XOR strokes of the band land in img, which is checked
      // afterwards.
      LxAbstractView v = new LxAbstractView() {
        public Graphics getGraphics() {
          return img.createGraphics();
        }
      };
      v.setGraph(g);
      show(v);
      press(v, 20, 20, 0);
      // past the bottom edge: the view scrolls; then a drag and a release within it
      drag(v, 100, 300, 0);
      drag(v, 100, 250, 0);
      release(v, 100, 250, 0);
      // Every pixel must still be 0; a band drawn an odd number of times would leave an XOR trace.
      for (int y = 0; y < img.getHeight(); y++) {
        for (int x = 0; x < img.getWidth(); x++) {
          assertEquals("pixel " + x + "," + y, 0, img.getRGB(x, y) & 0xffffff);
        }
      }
    });
  }

  @Test
  public void dragMovesWithGridAndShift() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      LxRectangle a = rect(g, 10, 10, 20, 20);
      LxRectangle b = rect(g, 100, 10, 20, 20);
      LxAbstractView v = view(g);
      show(v);
      dragFromTo(v, 20, 20, 33, 27, 0);
      // At zoom 1 a drag by (13,7) moves a from (10,10) to (23,17).
      assertEquals(new Rectangle2D.Double(23, 17, 20, 20), a.getBounds2D());
      // the grid snaps the position; motion under a step accumulates
      a.setBounds(20, 20, 20, 20);
      v.setGridSize(10);
      press(v, 30, 30, 0);
      drag(v, 33, 30, 0);
      // A 3-pixel step under grid 10 leaves a at x 20. The next step totals 6, and 26 snaps to 30.
      assertEquals(20, a.getX(), 0);
      drag(v, 36, 30, 0);
      release(v, 36, 30, 0);
      assertEquals(new Rectangle2D.Double(30, 20, 20, 20), a.getBounds2D());
      v.setGridSize(0);
      // Shift keeps the larger axis; the whole selection moves, at zoom 2 by half the pixels
      click(v, 110, 20, SHIFT);
      v.setZoomFactor(2);
      dragFromTo(v, 80, 60, 120, 70, SHIFT);
      // The drag of (40,10) pixels at zoom 2 is (20,5) in the graph; Shift drops y, so a moves
      // from 30 to 50 and b from 100 to 120.
      assertEquals(new Rectangle2D.Double(50, 20, 20, 20), a.getBounds2D());
      assertEquals(new Rectangle2D.Double(120, 10, 20, 20), b.getBounds2D());
      // undo takes back the last drag alone
      g.undo();
      assertEquals(new Rectangle2D.Double(30, 20, 20, 20), a.getBounds2D());
      assertEquals(new Rectangle2D.Double(100, 10, 20, 20), b.getBounds2D());
    });
  }

  @Test
  public void resizesByHandleAndSelectionInProportion() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      LxRectangle a = rect(g, 10, 10, 20, 20);
      LxRectangle b = rect(g, 40, 10, 20, 20);
      LxAbstractView v = view(g);
      show(v);
      // Selects a so that its handles can be grabbed.
      click(v, 20, 20, 0);
      // bottom-right handle of a, at pixel (30,30)
      dragFromTo(v, 30, 30, 40, 45, 0);
      // A drag of (10,15) on the bottom-right handle keeps the top-left corner and gives 30 by 35.
      assertEquals(new Rectangle2D.Double(10, 10, 30, 35), a.getBounds2D());
      a.setBounds(10, 10, 20, 20);
      click(v, 50, 20, SHIFT);
      // the right handle of a doubles its width: b keeps its offset in proportion
      dragFromTo(v, 30, 20, 50, 20, 0);
      assertEquals(new Rectangle2D.Double(10, 10, 40, 20), a.getBounds2D());
      // a's width goes from 20 to 40 about its left edge 10, a factor of 2. b at 40 goes to
      // 10+(40-10)*2 = 70, and its width doubles to 40.
      assertEquals(new Rectangle2D.Double(70, 10, 40, 20), b.getBounds2D());
    });
  }

  @Test
  public void handleOfNonZoomableWithNaNFractionAnchorsAtCenter() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      LxRectangle a = rect(g, 40, 40, 20, 20);
      a.setZoomable(false);
      // A handle with NaN fractions that does not resize, attached directly to a rectangle that
      // does not zoom.
      LxHandle h = new LxHandle(new Point2D.Double(Double.NaN, Double.NaN));
      h.setResizes(false);
      a._addHandle(h, false);
      LxAbstractView v = view(g);
      v.setZoomFactor(2);
      show(v);
      // The input is built and started by hand rather than by a press, so its _x and _y can be
      // read after the drag.
      LxAbstractView.MouseInput m = new HandleDragInput(v._lasso);
      m._handle = h;
      // At zoom 2 the center of a, graph (50,50), is pixel (100,100).
      m.add(100, 100);
      drag(v, 105, 103, 0);
      // the reference is re-anchored at the center, not at pixel 0
      assertEquals(100, m._x);
      assertEquals(100, m._y);
      release(v, 105, 103, 0);
    });
  }

  @Test
  public void createsRectangleAndPathsInteractively() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      LxAbstractView v = view(g);
      v.setZoomFactor(2);
      show(v);
      LxAbstractRectangle.createInteractively(LxRectangle.class, v);
      // At zoom 2 the drag covers pixels x 10..50 and y 10..30, which is graph (5,5) at 20 by 10;
      // dragging up and to the left still gives a positive size.
      dragFromTo(v, 50, 30, 10, 10, 0);
      assertEquals(1, g.getComponentCount());
      LxComponent r = g.getComponents()[0];
      assertTrue(r instanceof LxRectangle);
      assertEquals(new Rectangle2D.Double(5, 5, 20, 10), r.getBounds2D());
      // the view handles the mouse again: a click selects
      click(v, 20, 20, 0);
      // The creation input has removed itself, so the click reaches the view's own selection
      // handling.
      assertTrue(r.isSelected());
      for (int k = 0; k < 2; k++) {
        // a second creation must start as the first did
        LxAbstractGeneralPath.createInteractively(LxGeneralPath.class, v);
        // Two clicks give a line; after Quad, two more clicks give a quadratic segment, and the
        // double click ends the path.
        click(v, 100, 100, 0);
        click(v, 200, 100, 0);
        toolbarButton("Quad").doClick();
        click(v, 200, 200, 0);
        click(v, 100, 200, 0);
        doubleClick(v, 100, 200);
        assertEquals(2 + k, g.getComponentCount());
        LxPathElement p = (LxPathElement) g.getComponents()[1 + k];
        assertEquals(3, p.getPathSegmentCount());
        // Segments are the move, the line and the quad; the quad holds a control point and an end
        // point, so 4 values.
        assertEquals(4, p.getPathSegmentData(2).length);
        // Pixels 100..200 at zoom 2 are graph 50..100.
        assertEquals(new Rectangle2D.Double(50, 50, 50, 50), p.getBounds2D());
        // The creation toolbar must be hidden once the path is done.
        assertFalse(toolbarButton("Quad").isShowing());
      }
      // a click with no motion creates no rectangle
      LxAbstractRectangle.createInteractively(LxRectangle.class, v);
      click(v, 300, 300, 0);
      assertEquals(3, g.getComponentCount());
    });
  }

  @Test
  public void theToolbarsMoveToStartsAPieceThatIsNotDrawnAndIsSaved() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      LxAbstractView v = view(g);
      show(v);
      LxAbstractGeneralPath.createInteractively(LxGeneralPath.class, v);
      click(v, 10, 10, 0);
      click(v, 100, 10, 0);
      // "Move to" makes the next click start a new subpath instead of continuing the line.
      toolbarButton("Move to").doClick();
      click(v, 10, 100, 0);
      click(v, 100, 100, 0);
      doubleClick(v, 100, 100);
      LxPathElement p = (LxPathElement) g.getComponents()[0];
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Round trip through JLX into a fresh graph, whose copy is checked along with the original.
      g.saveAsJLX(out);
      LxGraph h = new LxGraph();
      h.readFromJLX(new ByteArrayInputStream(out.toByteArray()));
      for (LxPathElement q : new LxPathElement[] { p, (LxPathElement) h.getComponents()[0] }) {
        int[] types = { PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO,
                        PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO };
        PathIterator it = q.getShape().getPathIterator(null);
        for (int i = 0; i < types.length; i++, it.next()) {
          assertEquals(types[i], it.currentSegment(new double[6]));
        }
        assertTrue(it.isDone());
        // the two strokes are drawn, not the diagonal between them
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(Color.white);
        gr.fillRect(0, 0, 120, 120);
        q.paint(gr);
        // (55,10) lies on the first stroke, while (55,55) lies on the diagonal from (100,10) to
        // (10,100) that must not be drawn.
        assertEquals(Color.black.getRGB(), img.getRGB(55, 10));
        assertEquals(Color.white.getRGB(), img.getRGB(55, 55));
        assertFalse(q.contains(55, 55));
      }
    });
  }

  /**
   * Looks in every open DialogFrame, taken here to be the creation toolbar, and casts each child
   * of its content pane to JButton.
   */
  private static JButton toolbarButton(String label) {
    for (Window w : Window.getWindows()) {
      if (w instanceof DialogFrame) {
        for (Component c : ((DialogFrame) w).getContentPane().getComponents()) {
          if (label.equals(((JButton) c).getText())) return (JButton) c;
        }
      }
    }
    throw new AssertionError("no toolbar button " + label);
  }

  @Test
  public void rightClickOffersThePathsOpenCloseAction() throws Throwable {
    edt(() -> {
      LxGraph g = new LxGraph();
      LxAbstractView v = view(g);
      show(v);
      LxAbstractGeneralPath.createInteractively(LxGeneralPath.class, v);
      click(v, 10, 10, 0);
      click(v, 100, 10, 0);
      click(v, 100, 100, 0);
      doubleClick(v, 100, 100);
      LxPathElement p = (LxPathElement) g.getComponents()[0];
      assertFalse(p.isClosed());
      // Right-button press just inside the path's corner at (100,10); the popup it opens becomes
      // the menu selection path.
      mouse(v, MouseEvent.MOUSE_PRESSED, 98, 12, InputEvent.BUTTON3_DOWN_MASK, 1,
            MouseEvent.BUTTON3);
      JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      assertSame(v, popup.getInvoker());
      ((JMenuItem) popup.getComponent(0)).doClick();
      assertTrue(p.isClosed());
    });
  }

  @Test
  public void ctrlDragCopiesTheSelectionIntoAnotherView() throws Throwable {
    edt(() -> {
      LxGraph g1 = new LxGraph();
      LxGraph g2 = new LxGraph();
      LxRectangle a = rect(g1, 10, 10, 20, 20);
      rect(g1, 40, 10, 20, 20);
      LxAbstractView v1 = view(g1);
      LxAbstractView v2 = view(g2);
      v2.setZoomFactor(2);
      show(v1, v2);
      click(v1, 20, 20, 0);
      click(v1, 50, 20, SHIFT);
      // v2's x offset in v1's coordinates, so events sent to v1 can carry points that lie over v2.
      int dx = SwingUtilities.convertPoint(v2, 0, 0, v1).x;
      // pressed at graph (20,20), dropped at pixel (100,60) of v2, i.e. graph (50,30)
      dragFromTo(v1, 20, 20, dx + 100, 60, InputEvent.CTRL_DOWN_MASK);
      assertEquals(2, g1.getComponentCount());
      // It is a copy, not a move: g1 keeps both rectangles, and a stays where it was.
      assertEquals(new Rectangle2D.Double(10, 10, 20, 20), a.getBounds2D());
      LxComponent[] c = g2.getComponents();
      assertEquals(2, c.length);
      assertEquals(new Rectangle2D.Double(40, 20, 20, 20), c[0].getBounds2D());
      // Both copies shift by graph (30,10): a goes from (10,10) to (40,20), and the other from
      // (40,10) to (70,20).
      assertEquals(new Rectangle2D.Double(70, 20, 20, 20), c[1].getBounds2D());
      assertEquals(2, selection(g2).length);
      // a view whose drop mode excludes its edit mode takes nothing
      v2.setDropMode(LxAbstractView.DND_STANDARD_MODE);
      dragFromTo(v1, 20, 20, dx + 100, 150, InputEvent.CTRL_DOWN_MASK);
      assertEquals(2, g2.getComponentCount());
    });
  }
}
