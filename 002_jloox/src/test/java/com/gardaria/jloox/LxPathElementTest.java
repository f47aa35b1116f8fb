/*
 * Tests path elements: lines, polylines and general paths. Segment data are offsets from the
 * element's centre, replacePath takes an absolute end point, and handles track points. Resizing
 * scales the points, and the open/close action can be undone. Arrow codes map to a number of
 * heads, arrows are painted, and arrow changes take part in undo.
 */
package com.gardaria.jloox;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** Lines, polylines and general paths: points, segments, open/close, arrow heads. */
public class LxPathElementTest {

  @Test
  public void linesAndPolylinesGiveTheirPointsAndSegments() {
    LxGraph g = new LxGraph();
    LxLine line = new LxLine(g);
    line.setPoint1(0, 0);
    line.setPoint2(100, 50);
    assertEquals(new Rectangle2D.Double(0, 0, 100, 50), line.getBounds2D());
    assertEquals(2, line.getPathSegmentCount());
    // The end point (100,50) minus the centre (50,25) gives (50,25).
    assertArrayEquals(new float[] { 50, 25 }, line.getPathSegmentData(1), 0);
    // the handle of point 2 is where the point is, and dragging it moves the point
    assertEquals(new Point2D.Double(100, 50), line.getHandle(2).getLocation());
    // A handle drag adds its delta (10,-50) to point 2, moving it from (100,50) to (110,0).
    line.getHandle(2)._fireDragged(null, null, 10, -50);
    assertEquals(new Point2D.Double(110, 0), line.getPoint2());
    // a line of no height has a NaN handle fraction yet a proper location
    assertTrue(Double.isNaN(line.getHandle(1).getCenterY()));
    assertEquals(new Point2D.Double(0, 0), line.getHandle(1).getLocation());

    LxPolyline poly = new LxPolyline(g);
    poly.setPoints(new double[] { 0, 0, 10, 0, 10, 10 });
    poly.replacePath(20, 0, 1);
    assertEquals(new Point2D.Double(20, 0), poly.getPoint(1));
    assertEquals(new Rectangle2D.Double(0, 0, 20, 10), poly.getBounds2D());
    // resizing scales the points
    poly.setSize(40, 20);
    assertEquals(new Point2D.Double(20, 20), poly.getPoint(2));
    assertEquals(4, poly.getHandleCount());
  }

  @Test
  public void generalPathsKeepCurvesAndOpenOrCloseByTheirAction() {
    LxGraph g = new LxGraph();
    LxGeneralPath p = new LxGeneralPath(g);
    GeneralPath s = new GeneralPath();
    s.moveTo(0, 0);
    s.quadTo(50, -50, 100, 0);
    s.curveTo(100, 50, 0, 50, 0, 100);
    p.setPath(s);
    assertFalse(p.isClosed());
    assertEquals(3, p.getPathSegmentCount());
    // offsets from the centre (50,25): end point first, then control points
    assertArrayEquals(new float[] { 50, -25, 0, -75 }, p.getPathSegmentData(1), 0);
    assertArrayEquals(new float[] { -50, 75, 50, 25, -50, 25 }, p.getPathSegmentData(2), 0);
    // replacePath: absolute end point, control point as read (it stays put; the centre moves to 55)
    float[] d = p.getPathSegmentData(1);
    p.replacePath(110, 0, d[2], d[3], 1);
    // The new end point widens the bounds to 110, so the centre x becomes 55. The unchanged
    // control point (50,-50) then reads as offset -5.
    assertArrayEquals(new float[] { 55, -25, -5, -75 }, p.getPathSegmentData(1), 0);

    // Closes the pending step, so the toggle is a step of its own for undo.
    g.finishUndoEdit();
    LxAbstractAction toggle = null;
    LxAbstractAction[] actions = p.getActions();
    for (int i = 0; i < actions.length; i++) {
      if ("toggle-open-polyline".equals(actions[i].getActionName())) {
        toggle = actions[i];
      }
    }
    assertTrue(toggle instanceof LxPathElement.OpenCloseAction);
    toggle.actionPerformed(null);
    assertTrue(p.isClosed());
    assertEquals(0, new LxLine().getActions().length);
    g.undo();
    assertFalse(p.isClosed());
    // Undo reopens the path and leaves its segment data as they were.
    assertArrayEquals(new float[] { 55, -25, -5, -75 }, p.getPathSegmentData(1), 0);
  }

  @Test
  public void everyValidArrowCodeGivesItsHeadsAndAnInvalidOneThrows() {
    LxLine line = new LxLine();
    line.setPoint2(100, 0);
    Point2D a = line.getPoint1(), b = line.getPoint2();
    int[] codes = { 0, 1, 2, 3, 5, 6, 7, 8, 12 };
    int[] heads = { 0, 1, 1, 2, 1, 1, 2, 1, 1 };
    for (int i = 0; i < codes.length; i++) {
      line.setLineArrow(codes[i]);
      assertEquals(codes[i], line.getLineArrow());
      // The arrow is looked up for both ends. Codes 3 and 7 give two heads, code 0 gives none, and
      // the other listed codes give one.
      assertEquals("code " + codes[i], heads[i], Arrow._getArrows(line, a, b, b, a).length);
    }
    line.setLineArrow(2);
    Shape end = Arrow._getArrows(line, a, b, b, a)[0];
    Rectangle2D r = end.getBounds2D();
    // The end head for code 2 spans x 94 to 100 at the point (100,0) and is 8 high.
    assertEquals(94, r.getX(), 1e-9);
    assertEquals(100, r.getMaxX(), 1e-9);
    assertEquals(8, r.getHeight(), 1e-9);
    try {
      line.setLineArrow(4);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("unknown line arrow: 4", e.getMessage());
    }
    // A rejected code leaves the earlier arrow in place.
    assertEquals(2, line.getLineArrow());

    LxGraph g = new LxGraph();
    g.setDefaultLineArrow(5);
    // The graph's default arrow applies to path elements created in it.
    assertEquals(5, new LxPolyline(g).getLineArrow());
  }

  @Test
  public void paintingDrawsTheArrowHeads() {
    LxLine line = new LxLine();
    line.setPoint1(10, 20);
    line.setPoint2(110, 20);
    // (106,22) lies in a filled end head, off the line itself
    assertEquals(Color.white.getRGB(), paint(line).getRGB(212, 44));
    line.setLineArrow(6);
    assertEquals(Color.black.getRGB(), paint(line).getRGB(212, 44));
  }

  private static BufferedImage paint(LxComponent c) {
    BufferedImage img = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 240, 80);
    g.scale(2, 2);
    c.paint(g);
    g.dispose();
    return img;
  }

  @Test
  public void anArrowChangeIsUndoneAndRedone() {
    LxGraph g = new LxGraph();
    LxGeneralPath p = new LxGeneralPath(g);
    p.setPath(new Rectangle2D.Double(0, 0, 10, 10));
    g.finishUndoEdit();
    p.setLineArrow(3);
    g.undo();
    assertEquals(0, p.getLineArrow());
    g.redo();
    assertEquals(3, p.getLineArrow());
    // A path built from a rectangle is closed, and the arrow change leaves it closed.
    assertTrue(p.isClosed());
    p.setLineArrow(0);
    g.undo();
    assertEquals(3, p.getLineArrow());
  }
}
