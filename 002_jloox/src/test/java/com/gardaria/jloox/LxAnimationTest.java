/*
 * Checks animation and blinking on rectangles in a graph. A rectangle follows a polyline
 * trajectory by arc length and wraps past the end. Each animate or blink call is reported to
 * listeners as a bracketed pair. Removing the trajectory or clip component from the graph clears
 * the reference to it. Clipping and blinking change which pixels are painted.
 */
package com.gardaria.jloox;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** Animation along a trajectory, blinking and clipping. */
public class LxAnimationTest {

  /** Records what the listener is told. */
  private static class Recorder implements LxAnimationListener {
    /**
     * Each callback appends a marker, so one animate call shows as "<aa>" and one blink as "<bb>".
     */
    final StringBuilder s = new StringBuilder();

    public void preAnimation(Object src) {
      s.append("<a");
    }

    public void postAnimation(Object src) {
      s.append("a>");
    }

    public void preBlink(Object src) {
      s.append("<b");
    }

    public void postBlink(Object src) {
      s.append("b>");
    }

    public void imagePreAnimation(Object src) {
    }

    public void imagePostAnimation(Object src) {
    }
  }

  @Test
  public void aComponentMovesAlongItsPathUntilThePathLeavesTheGraph() {
    LxGraph g = new LxGraph();
    LxPolyline path = new LxPolyline(g);
    path.setPoints(new double[] { 0, 0, 100, 0, 100, 50 });
    LxRectangle r = new LxRectangle(g, new Rectangle2D.Double(0, 0, 10, 10));
    Recorder rec = new Recorder();
    r.addAnimationListener(rec);
    r.setTrajectory(path);
    r.setTrajectoryIncrement(60);
    r.setTrajectoryOffset(20);
    // The path is 100 + 50 = 150 long and the first animate lands at offset 20. Each later call
    // adds 60, giving 80 and then 140, which is 40 down the second segment at (100,40). The next
    // step is 200, which wraps to 50 and gives (50,0).
    double[] expected = { 20, 0, 80, 0, 100, 40, 50, 0 }; // the path is 150 long: 200 is 50 again
    for (int i = 0; i < expected.length; i += 2) {
      r.animate();
      assertEquals(expected[i], r.getCenterX(), 1e-9);
      assertEquals(expected[i + 1], r.getCenterY(), 1e-9);
    }
    assertEquals("<aa><aa><aa><aa>", rec.s.toString());
    // Once the trajectory leaves the graph, the rectangle drops its reference, and a further
    // animate adds no "<aa>".
    g.remove(path);
    assertNull(r.getTrajectory());
    r.animate();
    assertEquals("<aa><aa><aa><aa>", rec.s.toString());
  }

  @Test
  public void clipAndBlinkChangeWhatIsPainted() {
    LxGraph g = new LxGraph();
    LxRectangle big = new LxRectangle(g, new Rectangle2D.Double(0, 0, 100, 100));
    big.setPaint(Color.red);
    LxRectangle window = new LxRectangle(g, new Rectangle2D.Double(0, 0, 50, 50));
    window.setVisible(false);
    // The hidden window still limits painting, so only its 50x50 area of the big rectangle shows
    // red.
    big.setClip(window);
    BufferedImage img = paint(g);
    assertEquals(Color.red.getRGB(), img.getRGB(25, 25));
    assertEquals(Color.white.getRGB(), img.getRGB(75, 75));
    g.remove(window);
    assertNull(big.getClip());
    assertEquals(Color.red.getRGB(), paint(g).getRGB(75, 75));

    Recorder rec = new Recorder();
    big.addAnimationListener(rec);
    // Blinking is disabled by default, so this call changes nothing and notifies no listener.
    big.blink();
    assertEquals("", rec.s.toString());
    big.setBlinkingEnabled(true);
    big.blink();
    assertEquals("<bb>", rec.s.toString());
    // The first enabled blink hides the rectangle and the second shows it again.
    assertEquals(Color.white.getRGB(), paint(g).getRGB(75, 75));
    big.blink();
    assertEquals(Color.red.getRGB(), paint(g).getRGB(75, 75));
  }

  /**
   * Paints onto a white 120x120 RGB image, so any pixel the graph leaves unpainted reads as white.
   */
  private static BufferedImage paint(LxGraph graph) {
    BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 120, 120);
    graph.paint(g);
    g.dispose();
    return img;
  }
}
