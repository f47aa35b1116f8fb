/*
 * Checks that align and hierarchical layouts are kept in a graph's saved form with their settings,
 * members and box, and that an align layout drawn with the mouse in a view can be run and leaves
 * its members selectable.
 */
package com.gardaria.jloox.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LayoutInGraphTest {

  @Test
  public void settingsAndMembersAreSavedWithTheGraph() throws Exception {
    LxGraph graph = new LxGraph();
    LxRectangle a = new LxRectangle(graph, new Rectangle2D.Double(0, 0, 20, 20));
    LxRectangle b = new LxRectangle(graph, new Rectangle2D.Double(50, 0, 20, 20));
    LxAlignLayout align = new LxAlignLayout(graph, new Rectangle2D.Double(0, 0, 300, 100));
    align.add(b);
    align.add(a);
    align.setOrientation(LxAlignLayout.VERTICAL);
    align.setAlignAxisMethod(LxAlignLayout.RIGHT_BOTTOM_METHOD);
    align.setFixedSpacing(12.5);
    align.setPropagate(true);
    LxHierarchicalLayout hier = new LxHierarchicalLayout(graph, new Rectangle2D.Double(0, 0, 80, 80));
    hier.setDirection(LxHierarchicalLayout.RIGHT_TO_LEFT);
    hier.setVerticalSpacing(7);
    hier.setStraightenPaths(true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Saving writes the graph's components, the layouts among them, into the byte stream that is
    // read back next.
    graph.saveAsJLX(out);

    LxGraph read = new LxGraph();
    read.readFromJLX(new ByteArrayInputStream(out.toByteArray()));
    // The components read back in creation order: a, b, the align layout, then the hierarchical
    // one.
    LxComponent[] all = read.getComponents();
    LxAlignLayout align2 = (LxAlignLayout) all[2];
    // Members keep the order they were added in, b before a, not their order in the graph.
    assertArrayEquals(new LxComponent[] { all[1], all[0] }, align2.getComponents());
    assertEquals(LxAlignLayout.VERTICAL, align2.getOrientation());
    assertEquals(LxAlignLayout.RIGHT_BOTTOM_METHOD, align2.getAlignAxisMethod());
    assertEquals(12.5, align2.getFixedSpacing(), 0);
    assertTrue(align2.getPropagate());
    assertEquals(new Rectangle2D.Double(0, 0, 300, 100), align2.getBounds2D());
    LxHierarchicalLayout hier2 = (LxHierarchicalLayout) all[3];
    assertEquals(LxHierarchicalLayout.RIGHT_TO_LEFT, hier2.getDirection());
    assertEquals(7, hier2.getVerticalSpacing(), 0);
    assertTrue(hier2.getStraightenPaths());
  }

  @Test
  public void layoutBoxDrawnInAView() throws Exception {
    final LxGraph graph = new LxGraph();
    final LxRectangle a = new LxRectangle(graph, new Rectangle2D.Double(0, 200, 20, 20));
    final LxRectangle b = new LxRectangle(graph, new Rectangle2D.Double(100, 200, 20, 20));
    // Runs on the event thread; an assertion failing inside comes back from invokeAndWait as an
    // exception, and the finally disposes the frame either way.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        JFrame frame = new JFrame();
        try {
          LxAbstractView view = new LxAbstractView();
          view.setGraph(graph);
          frame.getContentPane().add(view);
          frame.setSize(400, 400);
          frame.setVisible(true);
          LxAlignLayout.createInteractively(view);
          // The drag from (10, 20) to (210, 60) gives a 200 by 40 box at that corner, so here view
          // points match graph points one to one.
          mouse(view, MouseEvent.MOUSE_PRESSED, 10, 20);
          mouse(view, MouseEvent.MOUSE_DRAGGED, 210, 60);
          mouse(view, MouseEvent.MOUSE_RELEASED, 210, 60);
          // The new layout is the third component, after a and b.
          LxAlignLayout layout = (LxAlignLayout) graph.getComponents()[2];
          assertEquals(new Rectangle2D.Double(10, 20, 200, 40), layout.getBounds2D());
          layout.add(a);
          layout.add(b);
          layout.run();
          // Two members in a 200 wide box get slots of 100, centred at 10 + 50 and 10 + 150; y
          // goes to the box middle, 20 + 20.
          assertEquals(60, a.getCenterX(), 1e-9);
          assertEquals(160, b.getCenterX(), 1e-9);
          assertEquals(40, b.getCenterY(), 1e-9);
          // a press on a member inside the box selects the member, not the box above it
          mouse(view, MouseEvent.MOUSE_PRESSED, 60, 40);
          mouse(view, MouseEvent.MOUSE_RELEASED, 60, 40);
          assertArrayEquals(new Object[] { a }, graph.getSelectedObjects());
        } finally {
          frame.dispose();
        }
      }
    });
    // Read after invokeAndWait returns, so the layout made on the event thread is in place.
    LxAlignLayout layout = (LxAlignLayout) graph.getComponents()[2];
    boolean settings = false;
    LxAbstractAction[] actions = layout.getActions();
    for (int i = 0; i < actions.length; i++)
      settings |= "layout-settings".equals(actions[i].getActionName());
    assertTrue(settings);
  }

  private static void mouse(LxAbstractView view, int id, int x, int y) {
    // Button 1 counts as held on press and drag but no longer on release, as in a real click.
    int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
    view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mods, x, y, 1, false,
        MouseEvent.BUTTON1));
  }
}
