/*
 * Tests raster display: images are written into a temporary folder, shown in LxGisJPanel views
 * over LxGisData maps, and pixels of a 100 × 100 off-screen paint are compared with the expected
 * colours. Because tiles load on other threads, paintUntil repaints until a chosen pixel shows its
 * colour. Further tests cover reprojection of an image's bounds and picture, saving and reloading,
 * a tile pyramid described by an index file, and tile maps with custom loaders shared by several
 * views. They also cover refresh of the areas where tiles arrive, and LxGisImageProjector copying
 * incomplete images.
 */
package com.gardaria.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Raster images in map views, tile maps and image reprojection (issue 6). */
public class LxGisRasterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each band is filled from its start down to the bottom and the next one paints over the lower
   * part. Band i therefore starts at row h × i / n: for 40 rows and two colours, rows 0–19 are the
   * first colour and rows 20–39 the second.
   */
  static BufferedImage image(int w, int h, Color... bands) { // horizontal bands, top first
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    for (int i = 0; i < bands.length; i++) {
      g.setColor(bands[i]);
      g.fillRect(0, h * i / bands.length, w, h);
    }
    g.dispose();
    return img;
  }

  /**
   * The format follows the suffix: png, and jpg for anything else. mkdirs creates nested tile
   * folders.
   */
  static File write(BufferedImage img, File f) throws Exception {
    f.getParentFile().mkdirs();
    ImageIO.write(img, f.getName().endsWith(".png") ? "png" : "jpg", f);
    return f;
  }

  static LxGisJPanel panel(LxGisData d) {
    LxGisJPanel v = new LxGisJPanel();
    v.setBackground(Color.white);
    v.setData(d);
    v.setSize(100, 100);
    v.fitData();
    return v;
  }

  static LxGisData map(LxGisComponent... objs) {
    return map(new LxGisWorldBounds.Double(0, 0, 100, 100), objs);
  }

  /**
   * Builds a new data set over the bounds b and adds each given object to it.
   */
  static LxGisData map(LxGisTilableWorldBounds b, LxGisComponent... objs) {
    LxGisData d = new LxGisData(6, b, 1, 1, 5);
    for (LxGisComponent o : objs)
      d.addObject(o, 0, 0);
    return d;
  }

  static boolean near(int rgb, Color c) {
    Color p = new Color(rgb);
    // The summed channel difference must stay below 60, so JPEG artefacts and blended edges still
    // match.
    return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen()) + Math.abs(p.getBlue() - c.getBlue()) < 60;
  }

  /** Paints the view into an image until pixel (x, y) shows c, as tiles arrive; fails after 5 s. */
  static BufferedImage paintUntil(LxGisJPanel v, int x, int y, Color c) throws Exception {
    BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    // 250 tries with 20 ms sleeps give the 5 s limit.
    for (int i = 0; i < 250; i++) {
      Graphics2D g = img.createGraphics();
      v.paint(g);
      g.dispose();
      if (near(img.getRGB(x, y), c))
        return img;
      Thread.sleep(20);
    }
    throw new AssertionError("pixel " + x + "," + y + " is " + new Color(img.getRGB(x, y)) + ", not " + c);
  }

  @Test
  public void showsAnImageFileAndReprojectsIt() throws Exception {
    // The 40 × 40 image covers world 10–50 of a 0–100 map drawn on 100 px. Pixel (30, 15) falls in
    // its first band, (30, 45) in its second, and (5, 5) outside it on the white background.
    File f = write(image(40, 40, Color.blue, Color.red), tmp.newFile("pic.png"));
    LxGisImage im = new LxGisImage(10, 10, 40, 40, f.getPath());
    LxGisJPanel v = panel(map(im));
    BufferedImage img = paintUntil(v, 30, 15, Color.blue);
    assertTrue(near(img.getRGB(30, 45), Color.red));
    assertTrue(near(img.getRGB(5, 5), Color.white));
    // Image coordinates are longitudes/latitudes in radians, reprojected to Mercator metres.
    LxGisMercatorProjection merc = new LxGisMercatorProjection(LxGisEllipsoid.WGS_1984);
    LxGisImage geo = new LxGisImage(0.1, 0.7, 0.2, 0.1, f.getPath());
    // Before reprojection, the radian image is shown in a view fitted to its own bounds.
    paintUntil(panel(map(new LxGisWorldBounds.Double(0.1, 0.7, 0.2, 0.1), geo)), 50, 10, Color.blue);
    geo.reProject(new LxGisIdentityProjection(), merc);
    java.awt.geom.Point2D.Double sw = new java.awt.geom.Point2D.Double(), ne = new java.awt.geom.Point2D.Double();
    // The south-west and north-east corners are projected separately; the expected Mercator bounds
    // are built from them.
    merc.project(0.1, 0.7, sw);
    merc.project(0.3, 0.8, ne);
    assertEquals(sw.x, geo.getX(), 1);
    assertEquals(ne.y, geo.getY(), 1); // north edge first, negative height
    assertEquals(ne.x - sw.x, geo.getWidth(), 1);
    assertEquals(sw.y - ne.y, geo.getHeight(), 1);
    assertEquals(40, new javax.swing.ImageIcon(geo.getImage()).getIconWidth()); // the projected picture
  }

  @Test
  public void reprojectsAnImageNotYetDrawnAndKeepsItAfterAReload() throws Exception {
    File f = write(image(40, 40, Color.blue, Color.red), tmp.newFile("early.png"));
    // Reprojected before it has ever been painted or loaded.
    LxGisImage geo = new LxGisImage(0, 0, 1, 1, f.getPath()); // radians
    LxGisMercatorProjection merc = new LxGisMercatorProjection(LxGisEllipsoid.WGS_1984);
    geo.reProject(new LxGisIdentityProjection(), merc);
    java.awt.geom.Point2D.Double ne = new java.awt.geom.Point2D.Double();
    // Mercator maps (0, 0) to the origin, so the expected box starts at x 0 with width ne.x. Its
    // top is ne.y and its height is −ne.y, because the south edge lies on the equator.
    merc.project(1, 1, ne);
    assertEquals(0, geo.getX(), 1e-6);
    assertEquals(ne.x, geo.getWidth(), 1);
    assertEquals(ne.y, geo.getY(), 1);
    assertEquals(-ne.y, geo.getHeight(), 1);
    // Mercator stretches the north: the blue half reaches row 57 of 100, not row 50.
    LxGisJPanel v = panel(map(new LxGisWorldBounds.Double(0, ne.y, ne.x, -ne.y), geo));
    // Row 54 lies below the unprojected midline of 50 but above 57, so it is blue only if the
    // stretched picture is drawn.
    paintUntil(v, 40, 54, Color.blue);
    geo._tileMapManager.clean(v); // the tile is released, then loaded again
    // After the reload, the tile must still carry the projected picture.
    paintUntil(v, 40, 54, Color.blue);
    // An image whose file cannot be read has only its centre moved.
    LxGisImage gone = new LxGisImage(0, 0, 1, 1, new File(tmp.getRoot(), "gone.png").getPath());
    gone.reProject(new LxGisIdentityProjection(), merc);
    // The expected x is ne.x − 0.5: the 1 × 1 box keeps its size and its centre moves to the
    // projected centre (0.5, 0.5).
    merc.project(0.5, 0.5, ne);
    assertEquals(ne.x - 0.5, gone.getX(), 1e-6);
    assertEquals(ne.y - 0.5, gone.getY(), 1e-6);
  }

  @Test
  public void showsAnInMemoryImageAndLoadsNamedFiles() throws Exception {
    BufferedImage pic = image(20, 20, Color.green);
    // An in-memory picture placed at 50–70, so pixel (60, 60) lies inside it.
    LxGisImage im = new LxGisImage(50, 50, 20, 20, pic);
    paintUntil(panel(map(im)), 60, 60, Color.green);
    assertSame(pic, im.getImage());
    // A name without a dot is completed by the tile loader; getImage loads the same file.
    write(image(30, 10, Color.red), new File(tmp.getRoot(), "tile0_0.jpg"));
    // The path "tile" is completed here to the first tile's name, tile0_0.jpg, whose width of 30
    // is read back.
    assertEquals(30, new LxGisImage(0, 0, 1, 1, new File(tmp.getRoot(), "tile").getPath()).getImage().getWidth(null));
  }

  @Test
  public void savesAndReloadsAMapWithAnImage() throws Exception {
    File f = write(image(40, 40, Color.blue, Color.red), tmp.newFile("saved.png"));
    LxGisImage im = new LxGisImage(10, 10, 40, 40, f.getPath());
    im.setID("photo");
    // The map is saved and reread through the LxGisDataTest helpers, and a new data set is built
    // from what was read.
    LxGisData back = new LxGisData(LxGisDataTest.reread(LxGisDataTest.save(map(im), null)));
    LxGisImage read = (LxGisImage) back.getObjects().nextElement();
    assertEquals("photo", read.getID());
    assertEquals("10.0 10.0 40.0 40.0", LxGisDataTest.box(read));
    // The reloaded image reads its file again; (30, 45) lies in the red lower band.
    paintUntil(panel(back), 30, 45, Color.red);
  }

  @Test
  public void showsATilePyramidFromAnIndexFileWithoutFolder() throws Exception {
    // The index lies in the working directory and is named without a folder; tiles go below it.
    File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "tiles").toFile();
    File index = new File(dir.getName() + ".idx");
    try {
      Color[] q = { Color.red, Color.green, Color.blue, Color.yellow };
      for (int i = 0; i < 4; i++)
        write(image(20, 20, q[i]), new File(dir, "t0/" + i / 2 + "_" + i % 2 + ".jpg"));
      write(image(20, 20, Color.gray), new File(dir, "t1/0_0.jpg"));
      FileWriter w = new FileWriter(index);
      // BASE_DIRECTORY ends in /t, so the level folders are t0 and t1. Level 0 holds 2 × 2 tiles
      // and level 1 a single tile, over a 40 × 40 image.
      w.write("// two levels\nIMAGE_WIDTH=40\nIMAGE_HEIGHT=40\nBASE_DIRECTORY=" + dir.getName()
          + "/t\nRESOLUTION=0\nROWS=2\nCOLUMNS=2\nRESOLUTION=1\nROWS=1\nCOLUMNS=1\n");
      w.close();
      LxGisImage im = new LxGisImage(10, 10, 40, 40, LxGisTileMapManager.createManager(index, index.getName(), 0));
      LxGisJPanel v = panel(map(im));
      // The image spans pixels 10–50 and each level-0 tile covers 20 px, so (20, 20) is tile 0_0
      // (red), (40, 40) tile 1_1, (40, 20) tile 0_1 and (20, 40) tile 1_0.
      paintUntil(v, 20, 20, Color.red);
      paintUntil(v, 40, 40, Color.yellow); // the tiles arrive one by one
      paintUntil(v, 40, 20, Color.green);
      paintUntil(v, 20, 40, Color.blue);
      v.setScale(0.5); // drawn at half size: the coarser level
      paintUntil(v, 15, 15, Color.gray);
    } finally {
      // Files are deleted before their folders, since File.delete fails on a folder that is not
      // empty.
      for (File f : new File[] { new File(dir, "t0/0_0.jpg"), new File(dir, "t0/0_1.jpg"), new File(dir, "t0/1_0.jpg"),
          new File(dir, "t0/1_1.jpg"), new File(dir, "t1/0_0.jpg"), new File(dir, "t0"), new File(dir, "t1"), dir, index })
        f.delete();
    }
  }

  /** Never finishes loading. */
  static final Image NEVER = Toolkit.getDefaultToolkit().createImage(new ImageProducer() {
    // The consumer is ignored, so it never receives pixels or a completion status.
    public void addConsumer(ImageConsumer ic) {
    }

    public boolean isConsumer(ImageConsumer ic) {
      return false;
    }

    public void removeConsumer(ImageConsumer ic) {
    }

    public void startProduction(ImageConsumer ic) {
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }
  });

  /** Tiles of one colour; the tile at (neverLine, neverCol) never loads. */
  static LxGisTileLoader loader(final int neverLine, final int neverCol) {
    // Every other tile is a new 10 × 10 cyan image, and unloading does nothing.
    return new LxGisTileLoader() {
      public Image loadTile(int line, int col, LxGisTileMap map) {
        return line == neverLine && col == neverCol ? NEVER : image(10, 10, Color.cyan);
      }

      public void unloadTile(int line, int col, LxGisTileMap map, Image img) {
      }
    };
  }

  static Image poll(LxGisTileMap m, int line, int col, LxGisView v) throws Exception {
    Image img = null;
    // Polls up to 50 times at 20 ms, about 1 s, and returns null if the tile never arrives.
    for (int i = 0; i < 50 && img == null; i++, Thread.sleep(20))
      img = m.getTile(line, col, v, null, col * 10, line * 10, 10, 10);
    return img;
  }

  @Test
  public void tilesOfSeveralMapsWaitForTheirOwnImages() throws Exception {
    LxGisJPanel v = panel(map()), v2 = panel(map());
    LxGisTileMap a = new LxGisTileMap(null, 4, 2, loader(2, 0));
    // The first request only starts loading and returns null; this tile never loads at all.
    assertNull(a.getTile(2, 0, v, null, 0, 20, 10, 10));
    assertNotNull(poll(a, 0, 1, v)); // its own tracker id, not that of (2,0)
    LxGisTileMap b = new LxGisTileMap(null, 1, 1, loader(0, 0));
    assertNull(poll(b, 0, 0, v)); // a second map's tile is not handed out before it loads
    // A tile shared by two views, released by both (as a main view and its overview do).
    LxGisTileMapManager mgr = LxGisTileMapManager.createManager(new Object(), false);
    LxGisTileMap c = new LxGisTileMap(null, 1, 1, loader(-1, -1));
    mgr.addTileMap(new Double(1), c);
    // The same tile is fetched through v and then through v2, so both views hold a reference to
    // it.
    assertNotNull(poll(c, 0, 0, v));
    assertNotNull(poll(c, 0, 0, v2)); // v2 never asked for a new tile: it has no loader thread
    mgr.clean(v);
    mgr.clean(v2);
    assertNull(c.getTileAt(0, 0));
    // Drops the view's references kept by the first two maps.
    a.removeRefs(v, null);
    b.removeRefs(v, null);
  }

  @Test
  public void refreshesTheAreaOfArrivingTiles() throws Exception {
    final List<LxGisWorldBounds> dirty = new ArrayList<LxGisWorldBounds>();
    // Records a copy of each world area passed to refresh.
    LxGisJPanel v = new LxGisJPanel() {
      public void refresh(LxGisWorldBounds b) {
        dirty.add(new LxGisWorldBounds.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight()));
      }
    };
    v.setSize(100, 100);
    v.getTransformation().setWorldOffsetX(-1000); // world x = screen x + 1000
    LxGisTileMap m = new LxGisTileMap(null, 1, 3, loader(-1, -1));
    // The tiles are drawn at screen x 60 and 20, each 10 px wide, so with the offset they cover
    // world 1060–1070 and 1020–1030.
    m.getTile(0, 2, v, null, 60, 0, 10, 10);
    m.getTile(0, 0, v, null, 20, 0, 10, 10);
    double left = 2000, right = 0;
    // Waits until refreshes reach both 1020 and 1070, at most 100 × 20 ms. Each region seen must
    // lie inside that span.
    for (int i = 0; i < 100 && (left > 1020 || right < 1070); i++) {
      Thread.sleep(20);
      // Lets events already queued on the event thread run before dirty is read.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
        }
      });
      // Iterates a copy, as refresh may add to dirty while the loop runs.
      for (LxGisWorldBounds b : new ArrayList<LxGisWorldBounds>(dirty)) {
        assertTrue("region " + LxGisDataTest.box(b), b.getX() >= 1020 && b.getX() + b.getWidth() <= 1070);
        left = Math.min(left, b.getX());
        right = Math.max(right, b.getX() + b.getWidth());
      }
    }
    assertEquals(1020, left, 1e-9);
    assertEquals(1070, right, 1e-9);
  }

  @Test(timeout = 30000)
  public void projectsAnImage() throws Exception {
    // Identity projections keep the picture: north (blue) stays on top, bounds from corner to corner.
    LxGisImageProjector p = new LxGisImageProjector(image(3, 4, Color.blue, Color.red, Color.red, Color.red));
    p.setCoordinates(0, 0, 100, 100);
    BufferedImage out = new BufferedImage(3, 4, BufferedImage.TYPE_INT_ARGB);
    out.createGraphics().drawImage(p.projectImage(), 0, 0, null);
    assertEquals(0xff0000ff, out.getRGB(1, 0));
    assertEquals(0xffff0000, out.getRGB(1, 3));
    // The box is x, y, width, height: the top edge is at 100, with a negative height down to 0.
    assertEquals("0.0 100.0 100.0 -100.0", LxGisDataTest.box(p.getWorldBounds()));
    // A large file: every pixel is loaded before the copy.
    File big = write(image(3000, 2000, Color.green), tmp.newFile("big.png"));
    p = new LxGisImageProjector(Toolkit.getDefaultToolkit().createImage(big.getPath()));
    p.setImageSize(30, 20);
    p.setCoordinates(0, 0, 30, 20);
    out = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
    out.createGraphics().drawImage(p.projectImage(), 0, 0, null);
    // The last column is checked on every row, so a copy taken before loading ended would fail.
    for (int y = 0; y < 20; y++)
      assertEquals("row " + y, 0xff00ff00, out.getRGB(29, y));
    // An animation is never complete: its first whole frame is copied.
    MemoryImageSource frames = new MemoryImageSource(2, 2, new int[] { 0xff0000ff, 0xff0000ff, 0xffff0000, 0xffff0000 }, 0, 2);
    frames.setAnimated(true);
    p = new LxGisImageProjector(Toolkit.getDefaultToolkit().createImage(frames));
    p.setCoordinates(0, 0, 1, 1);
    out = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
    out.createGraphics().drawImage(p.projectImage(), 0, 0, null);
    assertEquals(0xff0000ff, out.getRGB(1, 0));
    assertEquals(0xffff0000, out.getRGB(1, 1));
  }
}
