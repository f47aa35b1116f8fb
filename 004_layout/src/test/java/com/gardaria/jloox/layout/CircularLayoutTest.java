/*
 * Runs a circular layout over rectangles in a 200 by 200 box: list order, an order keeping linked
 * nodes adjacent, propagation to another layout sharing a member, and the settings dialog. Centres
 * land on the circle of radius 100 round (100, 100).
 */
package com.gardaria.jloox.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CircularLayoutTest {

  private final LxGraph graph = new LxGraph();
  private final LxCircularLayout layout =
      new LxCircularLayout(graph, new Rectangle2D.Double(0, 0, 200, 200));

  /**
   * Makes n rectangles 20 by 20 at staggered places along the top, and adds each to the layout.
   */
  private LxRectangle[] nodes(int n) {
    LxRectangle[] r = new LxRectangle[n];
    for (int i = 0; i < n; i++) {
      r[i] = new LxRectangle(graph, new Rectangle2D.Double(10 * i, 0, 20, 20));
      layout.add(r[i]);
    }
    return r;
  }

  private static void assertCenter(LxComponent n, double x, double y) {
    assertEquals(x, n.getCenterX(), 1e-9);
    assertEquals(y, n.getCenterY(), 1e-9);
  }

  @Test
  public void listOrderGoesRoundFromTheRight() {
    LxRectangle[] n = nodes(4);
    layout.setOrder(LxCircularLayout.LIST_ORDER);
    assertEquals(0, layout.run());
    // Four places 90 degrees apart, starting at the right and going next to the top, which on
    // screen, with y down, runs anticlockwise.
    assertCenter(n[0], 200, 100);
    assertCenter(n[1], 100, 0);
    assertCenter(n[2], 0, 100);
    assertCenter(n[3], 100, 200);
  }

  @Test
  public void optimalOrderPutsLinkedNodesSideBySide() {
    LxRectangle[] n = nodes(6);
    int[] ring = { 0, 3, 1, 4, 2, 5 };
    for (int i = 0; i < 6; i++)
      new LxLink(graph, n[ring[i]], n[ring[(i + 1) % 6]]);
    layout.run();
    // neighbours on a circle of radius 100 with six places are 100 apart
    for (int i = 0; i < 6; i++) {
      LxComponent p = n[ring[i]], q = n[ring[(i + 1) % 6]];
      // The chord for 60 degrees on radius 100 is 2 × 100 × sin 30° = 100.
      assertEquals(100, Math.hypot(p.getCenterX() - q.getCenterX(), p.getCenterY() - q.getCenterY()), 1e-6);
    }
    layout.remove(n[5]);
    // The optimal order has one entry per remaining member.
    assertEquals(5, layout.getOptimalOrder().length);
  }

  @Test
  public void propagatesToLayoutsSharingAMember() {
    LxRectangle[] n = nodes(2);
    LxAlignLayout row = new LxAlignLayout(graph, new Rectangle2D.Double(0, 300, 200, 100));
    row.add(n[0]);
    layout.setPropagate(true);
    layout.run();
    // n1 lands on the circle at (0, 100), while n0 ends at the centre of the row's box, (100,
    // 350), so the row also ran.
    assertCenter(n[0], 100, 350);
    assertCenter(n[1], 0, 100);
  }

  @Test
  public void settingsDialogApplies() throws Exception {
    nodes(2);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        layout.showSettingsDialog();
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++)
          if (w[i] instanceof JDialog && w[i].isShowing()) {
            JDialog d = (JDialog) w[i];
            try {
              JComboBox combo = (JComboBox) find(d, JComboBox.class, null);
              assertTrue(combo.getParent().getLayout() instanceof GridBagLayout);
              // Selecting by index relies on the combo's items following the order constants.
              combo.setSelectedIndex(LxCircularLayout.LIST_ORDER);
              ((JButton) find(d, JButton.class, "Apply")).doClick();
            } finally {
              d.dispose();
            }
          }
      }
    });
    assertEquals(LxCircularLayout.LIST_ORDER, layout.getOrder());
  }

  /**
   * Depth-first search for the first component of type; a non-null text also compares the button
   * label, so it must only be used with JButton types.
   */
  private static java.awt.Component find(java.awt.Container c, Class type, String text) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      java.awt.Component k = c.getComponent(i);
      if (type.isInstance(k) && (text == null || text.equals(((JButton) k).getText())))
        return k;
      if (k instanceof java.awt.Container) {
        java.awt.Component f = find((java.awt.Container) k, type, text);
        if (f != null)
          return f;
      }
    }
    return null;
  }
}
