/*
 * Saves graphs in JLX format to a byte array and reads them into a new graph. Components come back
 * in the same order with the same class, geometry, style, flags and layers. Links, trajectories
 * and clips point to the components that were read, and pattern, image and gradient fills keep
 * their parameters. Reading replaces a graph's components and clears its undo history. Broken or
 * foreign data throws IOException and leaves the graph as it was.
 */
package com.gardaria.jloox;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import javax.swing.undo.CannotUndoException;

import org.junit.Test;

/** A graph saved in JLX format and read back. */
public class LxSaveUtilsTest {

  private static byte[] save(LxAbstractGraph g) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    g.saveAsJLX(out);
    return out.toByteArray();
  }

  private static LxGraph read(byte[] data) throws IOException {
    LxGraph g = new LxGraph();
    g.readFromJLX(new ByteArrayInputStream(data));
    return g;
  }

  @Test
  public void aGraphOfRectanglesLinksAndPathsReadsBackEqual() throws IOException {
    LxGraph g = new LxGraph();
    g.setDefaultLineArrow(1);
    LxRectangle a = new LxRectangle(g, new Rectangle2D.Double(0, 0, 20, 10));
    a.setName("a");
    a.setPaint(Color.red);
    a.setLineColor(new Color(1, 2, 3, 4));
    a.setLineDashes(new float[] { 3, 2 });
    a.setLineThickness(2.5f);
    a.setTransparency(0.25f);
    a.setOpaque(false);
    a.setLocked(true);
    a.setLayers(new LxLayers(new int[] { 2, 7 }));
    LxRectangle b = new LxRectangle(g, new Rectangle2D.Double(100, 40, 30, 30));
    b.setVisible(false);
    LxLink link = new LxLink(g, b, a);
    // Moves the link's second end from a's centre handle to handle 3, so the handle index must be
    // saved as well.
    link.setHandle2(a.getHandle(3));
    LxLine line = new LxLine(g);
    line.setPoint2(5, 8);
    line.setLineArrow(12);
    LxPolyline poly = new LxPolyline(g);
    poly.setPoints(new double[] { 0, 0, 10, 0, 10, 10 });
    poly.setClosed(true);
    LxGeneralPath path = new LxGeneralPath(g);
    GeneralPath s = new GeneralPath();
    s.moveTo(1, 1);
    s.quadTo(5, 9, 10, 1);
    s.curveTo(20, 0, 30, 5, 40, 40);
    path.setPath(s);
    path.setLineArrow(7);
    b.setTrajectory(poly);
    b.setTrajectoryIncrement(3);
    b.setTrajectoryOffset(4);
    b.setClip(a);

    LxGraph h = read(save(g));
    assertEquals(1, h.getDefaultLineArrow());
    LxComponent[] x = g.getComponents(), y = h.getComponents();
    assertEquals(x.length, y.length);
    for (int i = 0; i < x.length; i++) {
      // Read components must appear in the same order, because indices are used below to match
      // them.
      assertSame(x[i].getClass(), y[i].getClass());
      assertSame(h, y[i].getGraph());
      assertEquals(x[i].getBounds2D(), y[i].getBounds2D());
      assertEquals(x[i].getName(), y[i].getName());
      assertEquals(x[i].getLayers(), y[i].getLayers());
      assertEquals(x[i].isVisible(), y[i].isVisible());
      assertEquals(x[i].isLocked(), y[i].isLocked());
      LxElement e = (LxElement) x[i], f = (LxElement) y[i];
      assertEquals(e.getLineColor(), f.getLineColor());
      assertEquals(e.getPaint(), f.getPaint());
      assertEquals(e.getLineThickness(), f.getLineThickness(), 0);
      assertArrayEquals(e.getLineDashes(), f.getLineDashes(), 0);
      assertEquals(e.getTransparency(), f.getTransparency(), 0);
      if (e instanceof LxPathElement) {
        LxPathElement p = (LxPathElement) e, q = (LxPathElement) f;
        assertEquals(p.isClosed(), q.isClosed());
        assertEquals(p.getLineArrow(), q.getLineArrow());
        assertEquals(p.getPathSegmentCount(), q.getPathSegmentCount());
        for (int j = 0; j < p.getPathSegmentCount(); j++) {
          assertArrayEquals(p.getPathSegmentData(j), q.getPathSegmentData(j), 0);
        }
      }
    }
    // Opacity is a rectangle attribute, so the shared loop does not check it.
    assertFalse(((LxRectangle) y[0]).isOpaque());
    LxLink l = (LxLink) y[2];
    // The references point to components of the new graph, found by their position in the saved
    // data.
    assertSame(y[1].getHandle(0), l.getHandle1());
    assertSame(y[0].getHandle(3), l.getHandle2());
    assertSame(y[4], y[1].getTrajectory());
    assertEquals(3, y[1].getTrajectoryIncrement(), 0);
    assertEquals(4, y[1].getTrajectoryOffset(), 0);
    assertSame(y[0], y[1].getClip());
    try {
      h.undo();
      fail("reading clears the undo history");
    } catch (CannotUndoException e) {
    }
    // the links read back follow their ends
    y[0].setLocation(50, 50);
    // a, 20x10 at (50,50), has handle 3 at (70,55), and b's centre is (115,55). That gives bounds
    // 45 wide and 0 high.
    assertEquals(new Rectangle2D.Double(70, 55, 45, 0), l.getBounds2D());
  }

  @Test
  public void patternImageAndGradientFillsReadBackWithTheirParameters() throws IOException {
    File file = File.createTempFile("fill", ".png");
    file.deleteOnExit();
    BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
    img.setRGB(2, 1, 0x123456);
    ImageIO.write(img, "png", file);
    URL url = file.toURI().toURL();
    Lx.GradientInfo info = new Lx.GradientInfo(1, Color.red, new Point2D.Double(1, 2), Color.blue,
                                               new Point2D.Double(30, 40));
    Paint[] paints = { Lx.getFillPatternPaint(Lx.getFillPatternImage(2), Color.green, Color.yellow),
                       Lx.getFillPatternPaint(Lx.getImage(url), null, null),
                       Lx._getRadialGradientPaint(info) };
    LxGraph g = new LxGraph();
    for (Paint p : paints) {
      new LxRectangle(g).setPaint(p);
    }
    LxComponent[] y = read(save(g)).getComponents();
    Paint[] back = new Paint[3];
    for (int i = 0; i < 3; i++) {
      back[i] = ((LxElement) y[i]).getPaint();
      assertEquals(Lx.getFillPattern(paints[i]), Lx.getFillPattern(back[i]));
    }
    Lx.JLooxPatternPaint hatch = (Lx.JLooxPatternPaint) back[0];
    assertEquals(2, hatch._index);
    assertEquals(Color.green, hatch._fg);
    assertEquals(Color.yellow, hatch._bg);
    assertEquals(url, ((Lx.JLooxTexturePaint) back[1])._image);
    // The texture is loaded again from the saved URL. The mask drops the alpha byte that getRGB
    // adds.
    assertEquals(0x123456, ((Lx.JLooxTexturePaint) back[1]).getImage().getRGB(2, 1) & 0xffffff);
    Lx.GradientInfo i2 = ((Lx.JLooxRadialGradientPaint) back[2])._info;
    assertEquals(1, i2._type);
    assertEquals(Color.red, i2._color1);
    assertEquals(Color.blue, i2._color2);
    assertEquals(info._p1, i2._p1);
    assertEquals(info._p2, i2._p2);
  }

  @Test
  public void readingReplacesTheComponentsAndRejectsOtherData() throws IOException {
    LxGraph g = new LxGraph();
    new LxRectangle(g, new Rectangle2D.Double(0, 0, 1, 1));
    LxGraph h = new LxGraph();
    LxRectangle old = new LxRectangle(h);
    h.readFromJLX(new ByteArrayInputStream(save(g)));
    assertEquals(1, h.getComponentCount());
    // Components from before the read are detached from the graph.
    assertNull(old.getGraph());

    // a failed read leaves the graph as it was
    LxComponent kept = h.getComponents()[0];
    byte[] data = save(g);
    // Flipping one bit in the last byte damages the end of the data.
    data[data.length - 1] ^= 1;
    try {
      h.readFromJLX(new ByteArrayInputStream(data));
      fail();
    } catch (IOException e) {
      assertEquals("JLX: end of part expected", e.getMessage());
    }
    // The failed read left the graph with the component it already had.
    assertArrayEquals(new LxComponent[] { kept }, h.getComponents());
    try {
      // Data that is not a JLX graph is rejected with an IOException.
      read(new byte[] { 0, 0, 0, 0, 0 });
      fail();
    } catch (IOException e) {
      assertEquals("not a JLX graph: null", e.getMessage());
    }
  }
}
