/*
 * Tests LxGisLeasher on a graph shown in an LxGisLxView. Leashed lines and labels are shifted as
 * the zoom factor falls, so their screen gap stays fixed, and they return to their model positions
 * once the model gap already spans that many pixels. Further tests cover makeContiguous,
 * reverseOrder, and leashes saved and reread with the graph in JLX form. setUp gives each test a
 * fresh graph, view and leasher.
 */
package com.gardaria.gis.jloox;

import static org.junit.Assert.*;

import com.gardaria.jloox.*;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.*;
import org.junit.*;

public class LxGisLeasherTest {
  LxGraph graph = new LxGraph();
  LxGisLxView view = new LxGisLxView();
  LxGisLeasher leasher;

  @Before
  public void setUp() {
    view.setGraph(graph);
    leasher = new LxGisLeasher(view);
  }

  static LxLine line(LxContainer g, double x1, double y1, double x2, double y2) {
    LxLine l = new LxLine(g);
    l.setPoint1(x1, y1);
    l.setPoint2(x2, y2);
    return l;
  }

  static LxPolyline polyline(LxContainer g, double... xy) {
    LxPolyline p = new LxPolyline(g);
    p.setPoints(xy);
    return p;
  }

  static void assertPoint(double x, double y, Point2D p) {
    assertEquals(x, p.getX(), 1e-3);
    assertEquals(y, p.getY(), 1e-3);
  }

  @Test
  public void twoLinesKeepTheirDistanceOnScreenAndComeBack() {
    LxLine a = line(graph, 0, 0, 100, 0), b = line(graph, 0, 2, 100, 2);
    leasher.leashVectors(a, b, 5); // 2 units = 10 px from zoom 5 up
    for (double z : new double[] {2, 1, 0.25}) {
      view.setZoomFactor(z);
      // The model gap times the zoom stays 10 px at zooms 2, 1 and 0.25.
      assertEquals(10, (b.getPoint1().getY() - a.getPoint1().getY()) * z, 1e-6);
      // Both lines move by the same amount about their centre line y = 1.
      assertEquals(1, (a.getPoint2().getY() + b.getPoint2().getY()) / 2, 1e-6);
    }
    // At zoom 8 the 2-unit gap already spans 16 px, more than 10, so both lines are back at their
    // own points.
    view.setZoomFactor(8);
    assertPoint(0, 0, a.getPoint1());
    assertPoint(100, 2, b.getPoint2());
    assertTrue(leasher.isComponentLeashed(b));
    assertSame(a, leasher.getLeashedComponent(b));
  }

  @Test
  public void linesSharingAnEndKeepItWhenZoomedOut() {
    LxLine a = line(graph, 0, 0, 100, 0), b = line(graph, 0, 0, 100, 10);
    leasher.leashVectors(a, b, 20);
    view.setZoomFactor(0.5);
    assertPoint(0, 0, a.getPoint1());
    // The shared end (0, 0) stays put on both lines; only the far ends spread.
    assertPoint(0, 0, b.getPoint1());
    assertEquals(40.05, (b.getPoint2().getY() - a.getPoint2().getY()) * 0.5, 0.01); // 20 px each side of the centre line
  }

  @Test
  public void aLabelStaysBesideItsLine() {
    LxLine a = line(graph, 0, 0, 100, 0);
    LxRectangle label = new LxRectangle(graph, new Rectangle2D.Double(45, -8, 10, 4)); // centre (50, -6)
    leasher.leashScalarToVector(label, a, 12);
    for (double z : new double[] {1, 0.5}) {
      view.setZoomFactor(z);
      assertEquals(50, label.getCenterX(), 1e-6);
      // The label stays 12 px above the line: −12 model units at zoom 1 and −24 at zoom 0.5.
      assertEquals(-12, label.getCenterY() * z, 1e-6);
    }
    view.setZoomFactor(3);
    // At zoom 3 the original offset of 6 already spans 18 px, more than 12, so the label is back
    // at −6.
    assertEquals(-6, label.getCenterY(), 1e-6);
  }

  @Test
  public void aLabelOutsideACornerIsLeashedToTheNearerPoint() {
    // the corner (10,0) is 2.83 away; the only segment it projects on, y = 5, is 7 away
    LxPolyline p = polyline(graph, 0, 0, 10, 0, 10, 5, 20, 5);
    LxRectangle label = new LxRectangle(graph, new Rectangle2D.Double(11, -3, 2, 2)); // centre (12, -2)
    leasher.leashScalarToVector(label, p, 10);
    view.setZoomFactor(1);
    double dx = label.getCenterX() - 10, dy = label.getCenterY();
    assertEquals(10, Math.hypot(dx, dy), 1e-6);
    // The label keeps its direction from the corner, (2, −2), and is moved 10 units along it.
    assertEquals(-dx, dy, 1e-6);
  }

  @Test
  public void makeContiguousAndReverseOrder() {
    LxPolyline a = polyline(graph, 0, 0, 50, 0), b = polyline(graph, 100, 0, 52, 2);
    // a's end (50, 0) and b's second point (52, 2) both move to their midpoint (51, 1), while b's
    // first point stays.
    leasher.makeContiguous(a, b);
    assertPoint(51, 1, a.getPoint(1));
    assertPoint(51, 1, b.getPoint(1));
    assertPoint(100, 0, b.getPoint(0));
    LxPolyline c = polyline(graph, 0, 0, 10, 5, 30, 0);
    leasher.reverseOrder(c);
    assertPoint(30, 0, c.getPoint(0));
    assertPoint(10, 5, c.getPoint(1));
    assertPoint(0, 0, c.getPoint(2));
  }

  @Test
  public void leashesAreSavedWithTheGraph() throws IOException {
    LxLine a = line(graph, 0, 0, 100, 0), b = line(graph, 0, 2, 100, 2);
    leasher.leashVectors(a, b, 5);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    graph.saveAsJLX(out);
    LxGraph read = new LxGraph();
    read.readFromJLX(new ByteArrayInputStream(out.toByteArray()));
    LxComponent[] c = read.getComponents();
    // The leasher is saved first, followed by the lines in their creation order.
    LxGisLeasher l = (LxGisLeasher) c[0];
    LxLine a2 = (LxLine) c[1], b2 = (LxLine) c[2];
    assertSame(a2, l.getLeashedComponent(b2));
    assertSame(b2, l.getLeashedComponent(a2));
    LxGisLxView v = new LxGisLxView();
    v.setGraph(read);
    v.setZoomFactor(0.5);
    // The reread leasher takes effect once it is given a view; at zoom 0.5 the gap again spans 10
    // px.
    l.setView(v);
    assertEquals(10, (b2.getPoint1().getY() - a2.getPoint1().getY()) * 0.5, 1e-6);
  }
}
