/*
 * Tests map data in LxGisData through its public calls. build makes a fresh three-layer map before
 * every test, and each test then builds, queries, edits, paints, saves, merges or reprojects it.
 * Helpers drain enumerations into lists, paint a LxGisJPanel into a 100 by 100 image, count pixels
 * of one colour on a row, save a map to bytes and reopen them, and print bounds or layer contents
 * as strings so assertions compare text. The paint tests check exact RGB values, so the group and
 * status colours set in build are part of what they test. The canvas test shows a frame and reads
 * the screen with a Robot, so it needs a display.
 */
package com.gardaria.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Map data: build, query, draw, save, load, merge, single objects, reproject (issue 5). */
public class LxGisDataTest {
  /**
   * Rebuilt by build before every test; JUnit also makes a new instance of this class per test, so
   * edits made in one test never reach another.
   */
  LxGisData d;
  /**
   * Tests compare these by identity with assertSame, so queries must return the very objects added
   * in build.
   */
  LxGisPoint.Double a = new LxGisPoint.Double(10, 10), b = new LxGisPoint.Double(80, 80);
  LxGisLine.Double road = new LxGisLine.Double(5, 50, 95, 50);
  LxGisText label = new LxGisText(15, 30, "Town");
  // Two squares in one filled polyline, the link after point 3 broken.
  LxGisPolyline.Double fields = new LxGisPolyline.Double(new double[] { 60, 70, 70, 60, 80, 90, 90, 80 },
      new double[] { 10, 10, 20, 20, 10, 10, 20, 20 }, LxGisPolyline.FILLED_POLY);

  /**
   * Adds one group per colour in argument order, so group i has colour groups[i]. For example,
   * layer("towns", red, blue) gives red group 0 for A and blue group 1 for B.
   */
  static LxGisLayer layer(String name, Color... groups) {
    LxGisLayer l = new LxGisLayer(name, groups.length);
    for (Color c : groups)
      l.addGroup(new LxGisGroup(c));
    return l;
  }

  /** roads (a dashed black line), towns (red: A and a label; blue: B with a green status), fields (a grey polygon pair). */
  @Before
  public void build() {
    // The world spans 0 to 100 on both axes, the same as the 100-pixel paint images, which lets
    // the paint tests check A at pixel (10,10) and B at (80,80).
    d = new LxGisData(6, new LxGisWorldBounds.Double(0, 0, 100, 100), 2, 2, 5);
    d.addLayer(layer("roads", Color.black));
    // The road runs from x 5 to 95 on row 50, so a solid line would darken about 90 pixels;
    // drawsInJPanel expects between 20 and 80 because of the dashes.
    d.getLayer(0).getGroup(0).setLineStyle(LxGisGroup.LINE_DASHED);
    d.addLayer(layer("towns", Color.red, Color.blue));
    d.addLayer(layer("fields", Color.gray));
    a.setID("A");
    b.setID("B");
    b.setStatus(Color.green);
    // Link 3 joins point 3 (60,20) to point 4 (80,10); setting it false leaves the two squares
    // apart, which drawsInJPanel checks at pixel (75,15).
    fields.setLinks(new boolean[] { true, true, true, false, true, true, true, true });
    // Layer and group indices here must match the layers above: A and the label go to red group 0
    // of towns, and B goes to blue group 1, where its green status is expected to win when
    // painted.
    d.addObject(road, 0, 0);
    d.addObject(a, 1, 0);
    d.addObject(label, 1, 0);
    d.addObject(b, 1, 1);
    d.addObject(fields, 2, 0);
  }

  /**
   * Consumes the enumeration, so call the query again to get a second pass.
   */
  static List<Object> list(Enumeration e) {
    List<Object> r = new ArrayList<Object>();
    while (e.hasMoreElements())
      r.add(e.nextElement());
    return r;
  }

  @Test
  public void buildQueryAndEdit() {
    // road, a, label, b and fields.
    assertEquals(5, d.getTotalObjectCount());
    assertEquals(2, d.getLayerByProperty(LxGisData.PROPERTY_NAME, "fields"));
    // The window 0..20 holds A at (10,10) but neither B at (80,80) nor the fields, whose x starts
    // at 60.
    List<Object> near = list(d.getObjects(new LxGisWorldBounds.Double(0, 0, 20, 20)));
    assertTrue(near.contains(a) && !near.contains(b) && !near.contains(fields));
    assertEquals(list(d.getObjects(1, 1)), java.util.Collections.singletonList(b));
    assertSame(a, d.findObject(new LxGisWorldBounds.Double(10.5, 10.5, 0, 0), 1));
    // The label sits in the root until its first paint, though a child covers it: it is still found and removed.
    assertEquals(1, d.getObjectLayer(label));
    d.removeObject(label);
    assertEquals(-1, d.getObjectLayer(label));
    d.removeObject(a); // deep in the tree
    // road, b and fields remain.
    assertEquals(3, d.getTotalObjectCount());
    // Moving B to another layer and group, then reordering layers.
    d.setObjectLayer(b, 2, 0);
    assertEquals(2, d.getObjectLayer(b));
    assertEquals(3, d.getTotalObjectCount());
    // raiseLayer moves a layer to the end, and its objects follow it: road is now reported in
    // layer 2.
    d.raiseLayer(0); // roads, towns, fields -> towns, fields, roads
    assertEquals("towns", d.getLayer(0).getProperty(LxGisData.PROPERTY_NAME));
    assertEquals(2, d.getObjectLayer(road));
    d.lowerLayer(2); // back to roads first
    assertEquals(0, d.getObjectLayer(road));
    // After lowerLayer, layer 2 is fields, which holds both B and the polygons, so only the road
    // remains.
    d.removeLayer(2); // fields, with B and the polygons
    assertEquals(1, d.getTotalObjectCount());
  }

  @Test
  public void layersWithoutObjectsAreReorderedSavedAndBounded() throws Exception {
    LxGisData m = new LxGisData();
    m.addLayer(layer("a", Color.black));
    m.addLayer(layer("b", Color.black));
    m.addLayer(layer("c", Color.black));
    m.raiseLayer(0); // b c a
    m.lowerLayer(2); // a b c
    m.stepUpLayer(0); // b a c
    m.stepDownLayer(1); // a b c
    m.removeLayer(1);
    LxGisTilableWorldBounds all = new LxGisWorldBounds.Double(0, 0, 100, 100);
    m.setBounds(all);
    // Both the plain save and the windowed save must keep all layers, even though none of them has
    // objects.
    for (LxGisData back : new LxGisData[] { new LxGisData(reread(save(m, null))), new LxGisData(reread(save(m, all))) }) {
      assertEquals(2, back.getLayerCount());
      assertEquals("c", back.getLayer(1).getProperty(LxGisData.PROPERTY_NAME));
    }
    // Without bounds set, they are computed from the objects (y at the top, negative height).
    LxGisData n = new LxGisData();
    n.setMaximumDepth(0);
    n.addObject(new LxGisPoint.Double(1, 2), 0, 0);
    n.addObject(new LxGisPoint.Double(5, 8), 0, 0);
    n.updateBounds();
    // From the points (1,2) and (5,8): x = 1, width = 5 - 1 = 4, y = 8 at the top, height = 2 - 8
    // = -6.
    assertEquals("1.0 8.0 4.0 -6.0", box(n.getBounds()));
    assertEquals(2, n.getTotalObjectCount());
  }

  @Test
  public void anIconWiderThanHighIsFoundAlongItsWidth() {
    LxGisImage icon = new LxGisImage(10, 60, 60, 10, 2, "icon.png");
    d.addObject(icon, 2, 0);
    assertTrue(list(d.getObjects(new LxGisWorldBounds.Double(60, 65, 1, 1))).contains(icon));
  }

  @Test
  public void objectsKeptInANodeUnderAPerTreeLimitAreFound() {
    // With a depth of 0 and one object per tree, the four points cannot spread into children; the
    // test checks that lookup, group change and removal still find each of them.
    LxGisData m = new LxGisData(6, new LxGisWorldBounds.Double(0, 0, 100, 100), 1, 1, 5);
    m.setMaximumDepth(0);
    m.setMaximumObjectPerTree(1);
    LxGisPoint.Double[] p = new LxGisPoint.Double[4];
    for (int i = 0; i < 4; i++)
      m.addObject(p[i] = new LxGisPoint.Double(10 + i, 10), 0, 0);
    for (int i = 0; i < 4; i++)
      assertEquals(0, m.getObjectLayer(p[i]));
    // The layer stays 0 and only the group changes to 1.
    m.setObjectLayer(p[0], 0, 1);
    assertEquals(1, m.getObjectGroup(p[0]));
    m.removeObject(p[1]);
    m.removeObject(p[3]);
    // p[0] and p[2] remain; the count and a full enumeration must agree.
    assertEquals(2, m.getTotalObjectCount());
    assertEquals(2, list(m.getObjects()).size());
  }

  /**
   * Calls paint directly on an offscreen image, so no window or screen is needed.
   */
  static BufferedImage paint(LxGisJPanel v) {
    BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    v.paint(g);
    g.dispose();
    return img;
  }

  /**
   * Masks off the alpha byte so colours compare as plain 0xRRGGBB.
   */
  static int count(BufferedImage img, int y, int rgb) {
    int n = 0;
    for (int x = 0; x < img.getWidth(); x++)
      n += (img.getRGB(x, y) & 0xffffff) == rgb ? 1 : 0;
    return n;
  }

  @Test
  public void drawsInJPanel() {
    // The listener appends each event ID, so the final string records both how many events fired
    // and their order.
    LxGisJPanel v = new LxGisJPanel();
    v.setBackground(Color.white);
    final StringBuilder ids = new StringBuilder();
    v.addLxGisViewListener(new LxGisViewChangedListener() {
      public void viewChanged(LxGisViewChangedEvent e) {
        ids.append(e.getID());
      }
    });
    v.setData(d);
    v.setSize(100, 100);
    // setSize comes first because fitData fits the data to the panel's current size.
    v.fitData();
    BufferedImage img = paint(v);
    assertEquals(0xff0000, img.getRGB(10, 10) & 0xffffff); // A in its group colour
    assertEquals(0x00ff00, img.getRGB(80, 80) & 0xffffff); // B in its status colour
    assertEquals(0x808080, img.getRGB(65, 15) & 0xffffff); // filled polygon
    assertEquals(0xffffff, img.getRGB(75, 15) & 0xffffff); // the broken link joins nothing
    assertTrue(count(img, 27, 0xff0000) > 3); // the label on its baseline row
    assertEquals(1, d.getObjectLayer(label)); // found after the paint moved it
    assertSame(a, v.findObject(10, 10));
    v.setLayerVisible(1, false);
    v.setLayerVisible(2, false);
    for (int i = 0; i < 2; i++) { // the dashed roads alone: the style holds on every paint
      img = paint(v);
      int dark = count(img, 50, 0);
      assertTrue("dashed: " + dark, dark > 20 && dark < 80);
      assertEquals(0xffffff, img.getRGB(10, 10) & 0xffffff);
    }
    // A minimum scale of 2 hides the roads at the fitted scale, so no dark pixel is left on row
    // 50.
    v.setLayerMinScaleVisible(0, 2);
    assertEquals(0, count(paint(v), 50, 0));
    // A scale equal to the minimum counts as visible, as the next assertion shows.
    v.setScale(2);
    assertTrue(v.isLayerVisible(0));
    // Six characters, one for each event: setData, fitData, the three layer setters and setScale.
    assertEquals("032221", ids.toString()); // data, extent, layer settings, scale
  }

  @Test
  public void drawsInCanvasDoubleBuffered() throws Exception {
    final LxGisCanvas c = new LxGisCanvas();
    c.setDoubleBuffered(true); // before the canvas is shown
    c.setData(d);
    c.setSize(100, 100);
    c.fitData(new java.awt.Dimension(100, 100));
    final Frame f = new Frame();
    try {
      // Builds and shows the frame on the event thread and waits, so the canvas is realised before
      // the Robot reads the screen.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          f.setUndecorated(true);
          f.add(c);
          f.setBounds(0, 0, 100, 100);
          f.setVisible(true);
        }
      });
      Robot r = new Robot();
      int rgb = 0;
      // Screen painting happens asynchronously, so this polls up to 50 times, about 5 seconds in
      // all: it repaints, waits for the event queue to go idle, and reads the pixel at A until it
      // turns red.
      for (int i = 0; i < 50 && rgb != 0xff0000; i++) {
        r.delay(100);
        c.repaint();
        r.waitForIdle();
        Point o = c.getLocationOnScreen();
        rgb = r.createScreenCapture(new Rectangle(o.x + 10, o.y + 10, 1, 1)).getRGB(0, 0) & 0xffffff;
      }
      assertEquals(0xff0000, rgb);
      // Lookup by pixel must work in the canvas as well.
      assertSame(b, c.findObject(80, 80));
    } finally {
      f.dispose();
    }
  }

  @Test
  public void findsPointsOnAndAcrossTileEdgesInBothViews() {
    LxGisData m = new LxGisData(6, new LxGisWorldBounds.Double(0, 0, 400, 300), 1, 1, 5);
    LxGisPoint.Double p = new LxGisPoint.Double(300, 50), q = new LxGisPoint.Double(350, 80);
    m.addObject(p, 0, 0);
    m.addObject(q, 0, 0);
    // A click at (301,50) is 1 unit from p but about 2.9 units from this point, so the nearest
    // object must win even when more than one is within reach.
    m.addObject(new LxGisPoint.Double(298.5, 48.5), 0, 0); // within reach too, but farther from the clicks
    LxGisJPanel v = new LxGisJPanel();
    v.setData(m);
    v.setSize(400, 300);
    v.fitData();
    LxGisCanvas c = new LxGisCanvas();
    c.setData(m);
    // The canvas is fitted to an explicit Dimension rather than to its own size.
    c.fitData(new java.awt.Dimension(400, 300));
    // On each point (both lie on tile edges), then one unit across the edge from p.
    assertSame(p, v.findObject(300, 50));
    assertSame(q, v.findObject(350, 80));
    assertSame(p, v.findObject(301, 50));
    assertSame(p, c.findObject(300, 50));
    assertSame(q, c.findObject(350, 80));
    assertSame(p, c.findObject(301, 50));
  }

  @Test
  public void labelFontFollowsEveryZoom() {
    LxGisJPanel v = new LxGisJPanel();
    LxGisTransformation t = new LxGisTransformation(1, 0, 0);
    t.setTextScaleX(1);
    t.setTextScaleY(1);
    v.setTransformation(t);
    // The font transforms of these two zooms share a hash code.
    for (double s : new double[] { 4.57298, 10.16084, 4.57298 }) {
      t.setScaleX(s);
      t.setScaleY(s);
      assertEquals(s, label.getFont(v).getTransform().getScaleX(), 0.01);
    }
  }

  /**
   * Reads the bytes as they stand, so save must close its stream first.
   */
  static ObjectInputStream reread(ByteArrayOutputStream bytes) throws Exception {
    return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  static ByteArrayOutputStream save(LxGisData m, LxGisTilableWorldBounds window) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    if (window == null)
      m.writeObject(out);
    else
      m.writeObject(out, window);
    // Closing flushes what ObjectOutputStream holds in its buffer into bytes; without it, reread
    // would see an incomplete stream.
    out.close();
    return bytes;
  }

  @Test
  public void savesAndLoadsWithIdsStatusAndLinks() throws Exception {
    LxGisPolyline.Float fl = new LxGisPolyline.Float(new float[] { 1, 2, 3, 4 }, new float[] { 1, 2, 3, 4 }, LxGisPolyline.OPENED_POLY);
    fl.setLinks(new boolean[] { true, false, true, true });
    // The duplicate (2,2) carries the break: it must survive.
    LxGisPolyline.Int in = new LxGisPolyline.Int(new int[] { 1, 2, 2, 4 }, new int[] { 1, 2, 2, 4 }, LxGisPolyline.OPENED_POLY);
    in.setLinks(new boolean[] { true, true, false, true });
    d.addObject(fl, 2, 0);
    d.addObject(in, 2, 0);
    // Without this, B's green status would not be written and the status assertion below could not
    // pass.
    d.setWriteStatus(true);
    LxGisData back = new LxGisData(reread(save(d, null)));
    // The five objects from build plus fl and in.
    assertEquals(7, back.getTotalObjectCount());
    assertEquals("fields", back.getLayer(2).getProperty(LxGisData.PROPERTY_NAME));
    LxGisComponent bb = (LxGisComponent) list(back.getObjects(1, 1)).get(0);
    assertEquals("B", bb.getID());
    assertEquals(Color.green, bb.getStatus());
    for (Object o : list(back.getObjects(2, 0))) {
      LxGisPolyline p = (LxGisPolyline) o;
      // Expected broken link per polyline in layer 2: index 2 for the Int one, 3 for the
      // eight-point fields, and 1 for fl.
      int brk = p instanceof LxGisPolyline.Int ? 2 : p.getNumPoints() == 8 ? 3 : 1;
      assertEquals(p.getNumPoints() == 8 ? 8 : 4, p.getNumPoints());
      for (int i = 0; i < p.getNumPoints() - 1; i++)
        assertEquals(o.getClass() + " link " + i, i != brk, p.getLink(i));
    }
    // Only what meets the window is saved.
    LxGisData part = new LxGisData(reread(save(d, new LxGisWorldBounds.Double(0, 0, 30, 30))));
    assertEquals(list(part.getObjects()).toString(), 3, part.getTotalObjectCount()); // A and the two small polylines
    assertEquals("A", ((LxGisComponent) list(part.getObjects(1, 0)).get(0)).getID());
  }

  /**
   * Each name and point pair becomes a new layer holding that point in group 0; addLayer returns
   * the index used for the point.
   */
  static ByteArrayOutputStream file(double size, Object... layersAndPoints) throws Exception {
    LxGisData m = new LxGisData(6, new LxGisWorldBounds.Double(0, 0, size, size), 1, 1, 1);
    for (int i = 0; i < layersAndPoints.length; i += 2) {
      int l = m.addLayer(layer((String) layersAndPoints[i], Color.black));
      m.addObject((LxGisComponent) layersAndPoints[i + 1], l, 0);
    }
    return save(m, null);
  }

  static String box(LxGisWorldBounds b) {
    return b.getX() + " " + b.getY() + " " + b.getWidth() + " " + b.getHeight();
  }

  /**
   * Prints "name:x x " for each layer, reading group 0 only, so merge order and placement can be
   * compared as one string.
   */
  static String content(LxGisData m) {
    StringBuilder s = new StringBuilder();
    for (int l = 0; l < m.getLayerCount(); l++) {
      s.append(m.getLayer(l).getProperty(LxGisData.PROPERTY_NAME)).append(':');
      for (Object o : list(m.getObjects(l, 0)))
        s.append(((LxGisPoint) o).getX()).append(' ');
    }
    return s.toString();
  }

  @Test
  public void mergesSavedMaps() throws Exception {
    ByteArrayOutputStream f1 = file(10, "a", new LxGisPoint.Double(1, 1));
    ByteArrayOutputStream f2 = file(10, "b", new LxGisPoint.Double(5, 5), "a", new LxGisPoint.Double(6, 6));
    ByteArrayOutputStream f3 = file(40, "c", new LxGisPoint.Double(20, 30));
    // Same-named layers from different files merge in order of appearance ("a" gets 1 and 6), new
    // names are appended, and the bounds become the union, 0 to 40.
    LxGisData m = LxGisData.createData(new ObjectInputStream[] { reread(f1), reread(f2), reread(f3) });
    assertEquals("a:1.0 6.0 b:5.0 c:20.0 ", content(m));
    assertEquals("0.0 0.0 40.0 40.0", box(m.getBounds()));
    // Layers named alike in one file stay apart.
    assertEquals("a:1.0 a:2.0 ", content(new LxGisData(reread(file(10, "a", new LxGisPoint.Double(1, 1), "a", new LxGisPoint.Double(2, 2))))));
    LxGisDumpReader r = new LxGisDumpReader();
    try {
      r.read(new ObjectInputStream[] { reread(f1), reread(f2) });
      assertEquals("a:1.0 6.0 b:5.0 ", content(r.getData()));
    } finally {
      // Stops the reader's timer and disposes its dialog so they do not outlive the test.
      r._timer.stop();
      r._dial.dispose();
    }
  }

  @Test
  public void writesSingleObjectsByTagAndSkipsAClass() throws Exception {
    LxGisLine.Int li = new LxGisLine.Int(1, 9, 7, 2);
    Object[] objs = { new LxGisPoint.Float(1.5f, 2.5f), li, label, d.getLayer(1), new LxGisWorldBounds.Int(0, 0, 5, 5) };
    // tags[i] is the tag expected for objs[i].
    String[] tags = { "FPT", "ILO", "ITO", "LRI", "IWB" };
    for (int i = 0; i < objs.length; i++) {
      assertEquals(tags[i], LxGisProjectionTest.tag(objs[i]));
      Object back = LxGisProjectionTest.roundTrip(objs[i]);
      assertSame(objs[i].getClass(), back.getClass());
      if (objs[i] instanceof LxGisComponent)
        assertEquals(box(((LxGisComponent) objs[i]).getBounds()), box(((LxGisComponent) back).getBounds()));
    }
    // Checks an actual coordinate as well as the bounds.
    assertEquals(7, ((LxGisLine) LxGisProjectionTest.roundTrip(li)).getX2(), 0);
    // A skipped class is written as null; in a saved map the objects after it keep their place.
    LxGisSerializer.skipClass(LxGisPoint.Float.class);
    try {
      assertNull(LxGisProjectionTest.roundTrip(new LxGisPoint.Float(1, 1)));
      LxGisData m = new LxGisData(0, new LxGisWorldBounds.Double(0, 0, 100, 100), 1, 1, 5);
      m.addObject(new LxGisPoint.Float(1, 1), 0, 0);
      m.addObject(a, 0, 0);
      LxGisData back = new LxGisData(reread(save(m, null)));
      // The skipped point is dropped, and A is read back correctly after it.
      assertEquals(1, back.getTotalObjectCount());
      assertEquals("A", ((LxGisComponent) list(back.getObjects()).get(0)).getID());
    } finally {
      LxGisPoint.Float.registerClass();
    }
  }

  @Test
  public void reprojectsEveryObjectThenUpdatesBounds() {
    LxGisProjection l93 = LxGisProjectionTest.lambert93(), utm = LxGisProjectionTest.utm31();
    LxGisData m = new LxGisData(6, new LxGisWorldBounds.Double(600000, 6800000, 100000, 100000), 1, 1, 5);
    double[] x = { 652301.565, 610000 }, y = { 6861302.726, 6890000 }; // the second end west and north
    LxGisPoint.Double pt = new LxGisPoint.Double(x[0], y[0]);
    // The same line in three number types; the Int copy is truncated before projecting and again
    // after, hence the 2-unit tolerance below.
    LxGisLine[] lines = { new LxGisLine.Double(x[0], y[0], x[1], y[1]), new LxGisLine.Float((float) x[0], (float) y[0], (float) x[1], (float) y[1]),
        new LxGisLine.Int((int) x[0], (int) y[0], (int) x[1], (int) y[1]) };
    m.addObject(pt, 0, 0);
    for (LxGisLine li : lines)
      m.addObject(li, 0, 0);
    for (Object o : list(m.getObjects()))
      ((LxGisReprojectable) o).reProject(l93, utm);
    // Runs once every object has moved; the bounds and findObject assertions at the end check the
    // result at the new coordinates.
    m.rehash();
    m.updateBounds();
    assertEquals(452314.891, pt.getX(), 1e-3);
    assertEquals(5410984.888, pt.getY(), 1e-3);
    // The expected far end comes from running the same two projections on that point alone.
    Point2D.Double p = new Point2D.Double();
    l93.inverseProject(x[1], y[1], p);
    utm.project(p.x, p.y, p);
    for (LxGisLine li : lines) { // each end where it was, not mirrored (Int truncates twice)
      assertEquals(452314.891, li.getX1(), 2);
      assertEquals(5410984.888, li.getY1(), 2);
      assertEquals(p.x, li.getX2(), 2);
      assertEquals(p.y, li.getY2(), 2);
    }
    LxGisWorldBounds wb = m.getBounds(); // y at the top, negative height
    assertEquals(p.x, wb.getX(), 1);
    assertEquals(p.y, wb.getY(), 1);
    // Near-end y minus far-end y: negative, because the far end lies to the north.
    assertEquals(5410984.888 - p.y, wb.getHeight(), 1);
    assertEquals(4, m.getTotalObjectCount());
    assertSame(pt, m.findObject(new LxGisWorldBounds.Double(452314.891, 5410984.888, 0, 0), 0));
  }
}
