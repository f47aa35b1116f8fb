/*
 * Tests that a map view draws its map layers in step with an overlaid graph at several zooms,
 * hides layers by visibility and scale limits, notifies view listeners, and describes its bean
 * properties and editors. Each test builds the same frame through setUp, scrolls and paints the
 * viewport into an image with shot, and finds colours in pixel rows with firstX. Swing work runs
 * on the event thread through invokeAndWait, so the image is finished before the asserts read it.
 */
package com.gardaria.gis.jloox;

import static org.junit.Assert.*;

import com.gardaria.gis.*;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;

import java.awt.*;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import org.junit.*;

public class LxGisLxViewTest {
  /**
   * GREEN is a darker green, so it stays more than 60 in some channel from RED and from BLUE when
   * firstX matches colours.
   */
  static final Color RED = Color.red, BLUE = Color.blue, GREEN = new Color(0, 200, 0);
  JFrame frame;
  LxGisLxView view;
  JScrollPane scroll;

  /** A 100 x 100 map: layer 0 a red road along world x = 30, layer 1 a blue town at (70, 70). */
  static LxGisData map() {
    // The two layers are added in order, so RED is layer 0 and BLUE is layer 1; addObject's last
    // two arguments are the layer and group indices.
    LxGisData d = new LxGisData(6, new LxGisWorldBounds.Double(0, 0, 100, 100), 2, 1, 2);
    for (Color c : new Color[] {RED, BLUE}) {
      LxGisLayer l = new LxGisLayer("l", 1);
      l.addGroup(new LxGisGroup(c));
      d.addLayer(l);
    }
    d.addObject(new LxGisPolyline.Double(new double[] {30, 30}, new double[] {0, 100}, LxGisPolyline.OPENED_POLY), 0, 0);
    d.addObject(new LxGisPoint.Double(70, 70), 1, 0);
    return d;
  }

  /** A map view (world unit = 2 graph units) with a green box over graph (60,120)-(90,150), in a scroll pane in a frame. */
  static LxGisLxView view() {
    LxGisLxView v = new LxGisLxView();
    v.setData(map());
    LxGisTransformation t = new LxGisTransformation(2, 0, 0);
    t.setWorldOffsetX(-10); // (x - 10) * 2 + 20 = 2 x
    t.setDoubleScreenOffsetX(20);
    v.setTransformation(t);
    LxGraph g = new LxGraph();
    // The box's left edge, graph x 60, lines up with the road's graph x, so both tests in the zoom
    // loop expect the same column.
    LxRectangle r = new LxRectangle(g, new Rectangle2D.Double(60, 120, 30, 30));
    r.setPaint(GREEN);
    r.setLineColor(GREEN);
    v.setGraph(g);
    return v;
  }

  @Before
  public void setUp() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      view = view();
      scroll = new JScrollPane(view);
      frame = new JFrame();
      frame.getContentPane().add(scroll);
      frame.setSize(320, 320);
      frame.setVisible(true);
    });
  }

  @After
  public void tearDown() throws Exception {
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  /**
   * The view position actually reached, which can differ from the one asked for when the viewport
   * clamps it at the view's edges.
   */
  Point pos;

  /** The viewport as painted, scrolled to (x, y) or as near as it goes (pos). */
  BufferedImage shot(int x, int y) throws Exception {
    BufferedImage im = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> {
      // Lays out the scroll pane first, so a size changed by a new zoom is in place before the
      // viewport is moved.
      scroll.validate();
      scroll.getViewport().setViewPosition(new Point(x, y));
      pos = scroll.getViewport().getViewPosition();
      Graphics2D g = im.createGraphics();
      scroll.getViewport().paint(g);
      g.dispose();
    });
    return im;
  }

  /** First x of row y whose colour is mostly c, or -1. */
  static int firstX(BufferedImage im, int y, Color c) {
    for (int x = 0; x < im.getWidth(); x++) {
      Color p = new Color(im.getRGB(x, y));
      // Allows up to 59 per channel, so anti-aliased edges and the darker green still match.
      if (Math.abs(p.getRed() - c.getRed()) < 60 && Math.abs(p.getGreen() - c.getGreen()) < 60 && Math.abs(p.getBlue() - c.getBlue()) < 60)
        return x;
    }
    return -1;
  }

  @Test
  public void mapAndGraphStayInRegisterAtEveryZoom() throws Exception {
    for (double z : new double[] {0.5, 1, 2.5}) {
      SwingUtilities.invokeAndWait(() -> view.setZoomFactor(z));
      // Scrolls near the road and box: at zoom 2.5 that asks for (140, 230), and pos keeps what
      // the viewport allowed.
      BufferedImage im = shot((int) (60 * z) - 10, (int) (100 * z) - 20);
      int ox = pos.x, oy = pos.y;
      // the road (graph x 60) above the box and the box's left side, both at 60 * zoom
      assertEquals("road at zoom " + z, 60 * z - ox, firstX(im, (int) (100 * z) - oy, RED), 1.5);
      assertEquals("box at zoom " + z, 60 * z - ox, firstX(im, (int) (135 * z) - oy, GREEN), 1.5);
      // the town at graph (140, 140), 5 px square
      assertEquals("town at zoom " + z, 140 * z - ox - 2, firstX(im, (int) (140 * z) - oy, BLUE), 1.5);
    }
    // After the loop the zoom is 2.5, and the map's 100 world units become 200 graph units, so the
    // height is 500; the box ends at 150 * 2.5 = 375.
    assertEquals(500, view.getPreferredSize().height); // the whole map, beyond the graph
  }

  @Test
  public void layerVisibilityAndScaleLimits() throws Exception {
    view.setLayerVisible(0, false);
    assertEquals(-1, firstX(shot(0, 0), 100, RED));
    view.setLayerVisible(0, true);
    // These asserts hold if the compared scale is the transformation's 2 times the zoom: 2 at zoom
    // 1 is under the minimum 3, and 4 at zoom 2 is over the maximum 3.5.
    view.setLayerMinScaleVisible(1, 3);
    assertEquals(-1, firstX(shot(0, 0), 140, BLUE));
    SwingUtilities.invokeAndWait(() -> view.setZoomFactor(2));
    // The town sits at graph 140 times zoom 2, which is row 280 of the view.
    assertTrue(firstX(shot(200, 200), 280 - pos.y, BLUE) >= 0);
    view.setLayerMaxScaleVisible(1, 3.5);
    assertEquals(-1, firstX(shot(200, 200), 280 - pos.y, BLUE));
    // with the map kept in an image, a change of layer shows after the change
    view.setTripleBuffered(true);
    assertTrue(firstX(shot(0, 0), 100, RED) >= 0);
    view.setLayerVisible(0, false);
    assertEquals(-1, firstX(shot(0, 0), 100, RED));
  }

  @Test
  public void zoomTellsListeners() throws Exception {
    List<LxGisViewChangedEvent> events = new ArrayList<>();
    LxGisViewChangedListener l = events::add;
    view.addLxGisViewListener(l);
    view.setZoomFactor(0.5);
    // Setting the same zoom again still sends an event, and the false flag in the next call sends
    // none, so only three events arrive.
    view.setZoomFactor(0.5);
    view.setZoomFactor(4, false);
    view.setLayerVisible(0, false);
    view.removeLxGisViewListener(l);
    view.setZoomFactor(1);
    assertEquals(3, events.size());
    assertEquals(5, events.get(0).getID());
    assertEquals(5, events.get(1).getID());
    assertEquals(2, events.get(2).getID());
    assertSame(view, events.get(0).getSource());
    // Zooming leaves the transformation's scale at the 2 set in view().
    assertEquals(2, view.getTransformation().getScaleX(), 1e-9);
  }

  @Test
  public void beanInfosGiveEveryPropertyWithItsEditor() throws Exception {
    Map<String, Class<?>> v = editors(LxGisLxView.class), o = editors(LxGisLxOverview.class);
    for (String p : new String[] {"dragMode", "dropMode", "editMode", "graphBean", "tripleBuffered"})
      assertTrue(p, v.containsKey(p));
    for (String p : new String[] {"dragMode", "dropMode", "editMode", "scrollingPolicy", "view", "autoFitView", "timerImageDelay"})
      assertTrue(p, o.containsKey(p));
    assertEquals(DNDEditor.class, v.get("dropMode"));
    assertEquals(EditModeEditor.class, v.get("editMode"));
    assertEquals(ScrollModeEditor.class, o.get("scrollingPolicy"));
    assertEquals(DNDEditor.class, o.get("dragMode"));
  }

  static Map<String, Class<?>> editors(Class<?> c) throws Exception {
    Map<String, Class<?>> m = new HashMap<>();
    for (PropertyDescriptor d : Introspector.getBeanInfo(c).getPropertyDescriptors())
      m.put(d.getName(), d.getPropertyEditorClass());
    return m;
  }

  @Test
  public void editorsMapValuesToTagsAndJavaStrings() throws Exception {
    for (PropertyEditor e : new PropertyEditor[] {new DNDEditor(), new EditModeEditor(), new ScrollModeEditor()}) {
      for (String tag : e.getTags()) {
        e.setAsText(tag);
        String init = e.getJavaInitializationString();
        // Each initialization string is a class name and a static field name joined by a dot, and
        // the editor's value must equal that field.
        String[] f = init.split("\\.");
        Class<?> c = f[0].equals("LxGisLxView") ? LxGisLxView.class : LxGisLxOverview.class;
        assertEquals(init, e.getValue(), c.getField(f[1]).get(null));
        // The "Silent mode" tag is left out of the text round trip.
        if (!tag.equals("Silent mode"))
          assertEquals(tag, e.getAsText());
      }
    }
    PropertyEditor e = new DNDEditor();
    // The value 2 maps back to the "Editor mode" tag and to the DND_EDITOR_MODE field.
    e.setValue(2);
    assertEquals("Editor mode", e.getAsText());
    assertEquals("LxGisLxView.DND_EDITOR_MODE", e.getJavaInitializationString());
    try {
      // A text that matches none of the tags is rejected with an IllegalArgumentException.
      e.setAsText("Sometimes");
      fail();
    } catch (IllegalArgumentException x) {
    }
  }
}
