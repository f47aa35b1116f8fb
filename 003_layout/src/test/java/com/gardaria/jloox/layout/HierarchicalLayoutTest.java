/*
 * Lays out small graphs of 20 by 20 rectangles with a hierarchical layout in a 400 by 400 box, and
 * checks the centres, the handling of cycles, the error results and the settings dialog.
 */
package com.gardaria.jloox.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

public class HierarchicalLayoutTest {

  private final LxGraph graph = new LxGraph();
  private final LxHierarchicalLayout layout =
      new LxHierarchicalLayout(graph, new Rectangle2D.Double(0, 0, 400, 400));
  private final LxRectangle a = node(), b = node(), c = node(), d = node();

  private LxRectangle node() {
    LxRectangle r = new LxRectangle(graph, new Rectangle2D.Double(300, 300, 20, 20));
    layout.add(r);
    return r;
  }

  private static void assertCenter(LxComponent n, double x, double y) {
    assertEquals(x, n.getCenterX(), 1e-9);
    assertEquals(y, n.getCenterY(), 1e-9);
  }

  /** A to B and C, B to D; layers 20 apart, nodes 30 apart, 35 and 25 in from the corner. */
  private void tree() {
    new LxLink(graph, a, b);
    new LxLink(graph, a, c);
    new LxLink(graph, b, d);
    layout.setVerticalSpacing(20);
    layout.setHorizontalSpacing(30);
  }

  @Test
  public void layersTopToBottom() {
    tree();
    assertEquals(0, layout.run());
    // Layers are 40 apart (20 high plus vertical spacing 20), and b and c are 50 apart (20 wide
    // plus horizontal spacing 30); a sits over the middle of the widest layer, and d under that
    // middle.
    assertCenter(a, 70, 35);
    assertCenter(b, 45, 75);
    assertCenter(c, 95, 75);
    assertCenter(d, 70, 115);
    layout.setStraightenPaths(true);
    layout.run();
    assertCenter(b, 45, 75);
    // With paths straightened, d moves under its only predecessor b, to x 45.
    assertCenter(d, 45, 115);
  }

  @Test
  public void leftToRightCentred() {
    tree();
    layout.setDirection(LxHierarchicalLayout.LEFT_TO_RIGHT);
    layout.setAlignment(LxHierarchicalLayout.CENTER_ALIGNMENT);
    layout.run();
    // Here layers run along x, 50 apart (20 plus horizontal spacing 30), with b and c 40 apart
    // across them (20 plus vertical spacing 20); the drawing spans 140 to 260 by 170 to 230,
    // centred on the box middle (200, 200).
    assertCenter(a, 150, 200);
    assertCenter(b, 200, 180);
    assertCenter(c, 200, 220);
    assertCenter(d, 250, 200);
  }

  @Test
  public void selectedComponentAsRootBreaksACycle() {
    new LxLink(graph, a, b);
    new LxLink(graph, b, c);
    new LxLink(graph, c, a);
    layout.remove(d);
    b.setSelected(true);
    layout.setRootSelected(true);
    // Starting from b, the link from a back to b closes the cycle, so the layers are b, c, a and
    // run succeeds.
    assertEquals(0, layout.run());
    assertTrue(b.getCenterY() < c.getCenterY());
    assertTrue(c.getCenterY() < a.getCenterY());
  }

  @Test
  public void errors() {
    final boolean[] shown = new boolean[1];
    // Fires every 100 ms on the event thread, disposing any showing dialog and noting that one was
    // there; shown[0] then proves the cycle was reported in a dialog as well as in the result.
    Timer closer = new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        shown[0] |= Dialogs.closeAll();
      }
    });
    closer.start();
    new LxLink(graph, a, b);
    new LxLink(graph, b, a);
    layout.remove(c);
    layout.remove(d);
    assertEquals(LxHierarchicalLayout.ERROR_GRAPH_CONTAINS_CYCLES, layout.run());
    closer.stop();
    assertTrue(shown[0]);
    layout.remove(b);
    assertEquals(LxHierarchicalLayout.ERROR_ONLY_ONE_NODE, layout.run());
  }

  @Test
  public void settingsDialogApplies() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          layout.showSettingsDialog();
          Dialogs.click("Right to left");
          Dialogs.click("Center");
          Dialogs.click("Selected component as root");
          Dialogs.click("Straighten paths");
          ((JTextField) Dialogs.find(JTextField.class, 0)).setText("25");
          ((JTextField) Dialogs.find(JTextField.class, 1)).setText("35");
          Dialogs.click("Apply");
        } finally {
          Dialogs.closeAll();
        }
      }
    });
    assertEquals(LxHierarchicalLayout.RIGHT_TO_LEFT, layout.getDirection());
    assertEquals(LxHierarchicalLayout.CENTER_ALIGNMENT, layout.getAlignment());
    assertTrue(layout.isRootSelected() && layout.getStraightenPaths());
    // Text field 0 fed the vertical spacing and field 1 the horizontal one.
    assertEquals(25, layout.getVerticalSpacing(), 0);
    assertEquals(35, layout.getHorizontalSpacing(), 0);
  }
}
