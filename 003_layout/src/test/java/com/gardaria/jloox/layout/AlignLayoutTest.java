/*
 * Runs an align layout over three rectangles in a 300 by 100 box under several settings, and
 * checks that the settings dialog sets the same properties.
 */
package com.gardaria.jloox.layout;

import static org.junit.Assert.assertEquals;

import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;

import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AlignLayoutTest {

  private final LxGraph graph = new LxGraph();
  /**
   * Declared before the members, since member adds each rectangle to this layout while the fields
   * are set up in order.
   */
  private final LxAlignLayout layout = new LxAlignLayout(graph, new Rectangle2D.Double(0, 0, 300, 100));
  /** Position order is b, c, a. */
  private final LxRectangle a = member(220, 40), b = member(30, 60), c = member(140, 80);

  private LxRectangle member(double centerX, double width) {
    LxRectangle r = new LxRectangle(graph, new Rectangle2D.Double(centerX - width / 2, 0, width, 20));
    layout.add(r);
    return r;
  }

  @Test
  public void spacesEvenlyInPositionOrder() {
    assertEquals(0, layout.run());
    // The 300 width gives each member a slot of 100 in position order, and each centre goes to the
    // middle of its slot; y goes to the box middle, 50.
    assertEquals(50, b.getCenterX(), 1e-9);
    assertEquals(150, c.getCenterX(), 1e-9);
    assertEquals(250, a.getCenterX(), 1e-9);
    assertEquals(50, a.getCenterY(), 1e-9);
    assertEquals(50, b.getCenterY(), 1e-9);
  }

  @Test
  public void fixedSpacingRowsStayInTheBox() {
    layout.setFixedSpacing(10);
    layout.setAlignAxisMethod(LxAlignLayout.CENTER_METHOD);
    layout.run();
    // Widths 60, 80 and 40 plus two gaps of 10 make 200, which centred in 300 starts at 50: c sits
    // at 50 + 60 + 10 and a ends at 250.
    assertEquals(50, b.getX(), 1e-9);
    assertEquals(120, c.getX(), 1e-9);
    assertEquals(250, a.getX() + 40, 1e-9);
    layout.setAlignAxisMethod(LxAlignLayout.LEFT_TOP_METHOD);
    layout.run();
    assertEquals(0, b.getX(), 1e-9);
    layout.setAlignAxisMethod(LxAlignLayout.RIGHT_BOTTOM_METHOD);
    layout.run();
    assertEquals(300, a.getX() + 40, 1e-9);
  }

  @Test
  public void columnInListOrderUsingSizes() {
    layout.setOrientation(LxAlignLayout.VERTICAL);
    layout.setOrder(LxAlignLayout.LIST_ORDER);
    layout.setAlignAxisMethod(LxAlignLayout.EVEN_USE_SIZE_METHOD);
    layout.setNormalAxisMethod(LxAlignLayout.RIGHT_BOTTOM_METHOD);
    layout.run();
    // The heights total 60, so 40 is spare: 40/3 goes between members and 20/3 at each end, which
    // puts b at 20/3 + 20 + 40/3 = 40.
    assertEquals(20.0 / 3, a.getY(), 1e-9);
    assertEquals(40, b.getY(), 1e-9);
    assertEquals(300, c.getX() + 80, 1e-9);
    assertEquals(300, a.getX() + 40, 1e-9);
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesLinks() {
    layout.add(new LxLink(graph, a, b));
  }

  @Test
  public void settingsDialogApplies() throws Exception {
    // Runs on the event thread; closeAll in the finally disposes the dialog even if a control is
    // not found.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          layout.showSettingsDialog();
          Dialogs.click("Vertical");
          Dialogs.click("Center");
          ((JTextField) Dialogs.find(JTextField.class, 0)).setText("12.5");
          Dialogs.click("Apply");
        } finally {
          Dialogs.closeAll();
        }
      }
    });
    assertEquals(LxAlignLayout.VERTICAL, layout.getOrientation());
    assertEquals(LxAlignLayout.CENTER_METHOD, layout.getAlignAxisMethod());
    assertEquals(12.5, layout.getFixedSpacing(), 0);
  }
}
