/*
 * Builds, on the event thread, a frame with a scroll pane over a map view using a scale of 10 and
 * an LxGisLxOverview on its east side, with the viewport scrolled to (500, 300). The tests drive
 * the overview with mouse events dispatched on the event thread, then read the viewport, panner,
 * zoom or a painted thumbnail. Together they cover dragging the panner, clicking to recentre,
 * resizing the panner to zoom, scrolling only on release, a view outside a scroll pane, and the
 * thumbnail timer with auto fit.
 */
package com.gardaria.gis.jloox;

import static org.junit.Assert.*;

import com.gardaria.gis.LxGisTransformation;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import javax.swing.*;
import org.junit.*;

/** A 1000 x 1000 px map view at zoom 1 in a scroll pane, its overview (zoom 0.1) beside it. */
public class LxGisLxOverviewTest {
  JFrame frame;
  LxGisLxView view;
  LxGisLxOverview overview;
  JViewport port;

  @Before
  public void setUp() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      view = new LxGisLxView();
      view.setData(LxGisLxViewTest.map());
      view.setTransformation(new LxGisTransformation(10, 0, 0));
      view.setGraph(new LxGraph());
      JScrollPane scroll = new JScrollPane(view);
      port = scroll.getViewport();
      overview = new LxGisLxOverview();
      overview.setView(view);
      frame = new JFrame();
      frame.getContentPane().add(scroll);
      frame.getContentPane().add(overview, BorderLayout.EAST);
      frame.setSize(400, 300);
      frame.setVisible(true);
      frame.validate();
      port.setViewPosition(new Point(500, 300));
      // The panner and the thumbnail are updated after scrolling so they match the new position.
      overview.updatePanner();
      overview.updateImage(true);
    });
  }

  @After
  public void tearDown() throws Exception {
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  void mouse(int id, int x, int y) throws Exception {
    // Press and drag events carry the button-1 modifier and release carries none; drag events name
    // no button.
    SwingUtilities.invokeAndWait(() -> overview.dispatchEvent(new MouseEvent(overview, id, System.currentTimeMillis(),
        id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
        id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
  }

  void drag(int x0, int y0, int x1, int y1) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
    // Two drag events are sent, since the view moves one motion behind the overview.
    mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
    mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
  }

  Point viewPosition() throws Exception {
    Point[] p = new Point[1];
    // Reads the position on the event thread and hands it out through the array.
    SwingUtilities.invokeAndWait(() -> p[0] = port.getViewPosition());
    return p[0];
  }

  BufferedImage shot() throws Exception {
    BufferedImage im = new BufferedImage(overview.getWidth(), overview.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> {
      Graphics2D g = im.createGraphics();
      overview.paint(g);
      g.dispose();
    });
    return im;
  }

  @Test
  public void showsTheMapSmallWithThePannerOverTheVisibleArea() throws Exception {
    Rectangle v = port.getViewRect();
    // The panner's bounds are in view pixels and equal the visible rectangle.
    assertEquals(new Rectangle2D.Double(500, 300, v.width, v.height), overview.panner.getBounds2D());
    BufferedImage im = shot();
    assertEquals(30, LxGisLxViewTest.firstX(im, 10, Color.red), 1); // the road, world x 30 = 300 px
    assertEquals(50, LxGisLxViewTest.firstX(im, 35, Color.black), 1); // the panner's left side
  }

  @Test
  public void draggingThePannerScrollsAndAClickRecentres() throws Exception {
    // At 0.1, overview pixel (64, 44) is view (640, 440), inside the panner. A 10 × 5 px drag
    // moves the view by 100 × 50, giving (600, 350) on release.
    drag(64, 44, 74, 49);
    Point p = viewPosition(); // the view follows the panner (one motion behind: the view moves it after the overview's listener)
    assertTrue(p.x > 500 && p.y > 300);
    mouse(MouseEvent.MOUSE_RELEASED, 74, 49);
    assertEquals(new Point(600, 350), viewPosition());
    Rectangle v = port.getViewRect();
    // A click at (20, 70) recentres the view on view pixel (200, 700).
    mouse(MouseEvent.MOUSE_PRESSED, 20, 70);
    mouse(MouseEvent.MOUSE_RELEASED, 20, 70);
    p = viewPosition();
    assertEquals(200, p.x + v.width / 2.0, 1);
    assertEquals(700, p.y + v.height / 2.0, 1);
  }

  @Test
  public void resizingThePannerZoomsTheView() throws Exception {
    double w = overview.panner.getWidth();
    // x is the panner's right edge in overview pixels and y its middle. Dragging that edge 10 px
    // widens the panner by 100 view pixels, so the zoom becomes w / (w + 100).
    int x = (int) Math.round((500 + w) / 10), y = (int) Math.round((300 + overview.panner.getHeight() / 2) / 10);
    drag(x, y, x + 10, y);
    mouse(MouseEvent.MOUSE_RELEASED, x + 10, y);
    assertEquals(w / (w + 100), view.getZoomFactor(), 0.01);
    // The view's scale follows the zoom: 10 × zoom.
    assertEquals(10 * view.getZoomFactor(), view.getTransformation().getScaleX(), 1e-9);
  }

  @Test
  public void scrollingWhenReleasedOnly() throws Exception {
    overview.setScrollingPolicy(LxGisLxOverview.SCROLL_WHEN_RELEASE);
    drag(64, 44, 74, 49);
    // Under this policy nothing scrolls while dragging.
    assertEquals(new Point(500, 300), viewPosition());
    mouse(MouseEvent.MOUSE_RELEASED, 74, 49);
    assertEquals(new Point(600, 350), viewPosition());
  }

  @Test
  public void aClickMovesAViewOutsideAScrollPane() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JPanel plain = new JPanel(null);
      // The view is moved out of the scroll pane into a panel with no layout, at its preferred
      // size.
      frame.getContentPane().remove(port.getParent());
      frame.getContentPane().add(plain);
      plain.add(view);
      view.setSize(view.getPreferredSize());
      frame.validate();
      overview.updatePanner();
    });
    mouse(MouseEvent.MOUSE_PRESSED, 20, 70);
    mouse(MouseEvent.MOUSE_RELEASED, 20, 70);
    // With no viewport, centring on (200, 700) moves the view itself to negative coordinates.
    assertEquals(-200, view.getX() - overview.panner.getWidth() / 2, 1);
    assertEquals(-700, view.getY() - overview.panner.getHeight() / 2, 1);
  }

  @Test
  public void autoFitViewAndTimerImageDelay() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      view.setTransformation(new LxGisTransformation(20, 0, 0)); // 2000 px
      LxRectangle r = new LxRectangle(view.getGraph(), new Rectangle2D.Double(100, 600, 200, 200));
      r.setPaint(Color.green);
    });
    Thread.sleep(700);
    assertEquals(0.1, overview.getZoomFactor(), 1e-9);
    // −1 means no green pixel was found on row 70.
    assertEquals(-1, LxGisLxViewTest.firstX(shot(), 70, Color.green)); // the thumbnail was made before
    overview.setTimerImageDelay(100);
    Thread.sleep(700);
    assertEquals(10, LxGisLxViewTest.firstX(shot(), 70, Color.green), 1);
    overview.setTimerImageDelay(0);
    overview.setAutoFitView(true);
    Thread.sleep(700);
    // Auto fit halves the overview zoom, 0.1 to 0.05, as the view grew from 1000 to 2000 px.
    assertEquals(0.05, overview.getZoomFactor(), 1e-9);
  }
}
