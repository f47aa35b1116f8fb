/*
 * Tests how a graph edits and tracks its rectangles and links. Covered are lasso selection,
 * dragging, handle resizing with locks, flags for hit testing and selection, grouping of undo
 * steps, layer change events, and ancestor events as a component is added, moved and moved to
 * another graph.
 */
package com.gardaria.jloox;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.CannotUndoException;

import org.junit.Test;

/** A graph of rectangles and links: selection, moves, resizing, locks, undo, layers. */
public class LxGraphTest {

  private static LxRectangle rect(LxGraph g, double x, double y, double w, double h) {
    return new LxRectangle(g, new Rectangle2D.Double(x, y, w, h));
  }

  @Test
  public void rectanglesAndLinksAreSelectedMovedResizedAndLocked() {
    LxGraph g = new LxGraph();
    LxRectangle a = rect(g, 0, 0, 20, 20), b = rect(g, 100, 50, 40, 20), c = rect(g, 300, 300, 10, 10);
    LxLink link = new LxLink(g, a, b);
    // Components are listed in the order they were created. The link is last because it was
    // created last.
    assertArrayEquals(new LxComponent[] { a, b, c, link }, g.getComponents());
    assertSame(a.getHandle(0), link.getHandle1());
    assertSame(b.getHandle(0), link.getHandle2());
    // Handle 0 sits at the centre, so the link runs from (10,10) to (120,60), giving bounds of 110
    // by 50.
    assertEquals(new Rectangle2D.Double(10, 10, 110, 50), link.getBounds2D());

    // the lasso takes only what lies wholly inside, in selection order
    g.select(new Rectangle2D.Double(-5, -5, 200, 100), false);
    assertArrayEquals(new LxComponent[] { a, b, link }, (LxComponent[]) g.getSelectedObjects());

    // dragging moves the unlocked, movable components; the link follows its ends
    b.setLocked(true);
    // A delta of (10,5) moves a to (10,5), and its centre handle goes to (20,15). Locked b stays
    // put, so the link spans (20,15) to (120,60).
    g.dragSelection(0, 0, 10, 5);
    assertEquals(new Rectangle2D.Double(10, 5, 20, 20), a.getBounds2D());
    assertEquals(100, b.getX(), 0);
    assertEquals(new Point2D.Double(20, 15), link.getHandle1().getLocation());
    assertEquals(new Rectangle2D.Double(20, 15, 100, 45), link.getBounds2D());

    // the right handle (3) of a resizes the right side only; a locked one does not resize
    a.getHandle(3)._fireDragged(null, null, 30, 99);
    assertEquals(new Rectangle2D.Double(10, 5, 50, 20), a.getBounds2D());
    b.getHandle(3)._fireDragged(null, null, 30, 0);
    assertEquals(40, b.getWidth(), 0);
    // programmatic setters still work on a locked component
    b.setCenter(0, 0);
    assertEquals(new Rectangle2D.Double(-20, -10, 40, 20), b.getBounds2D());
    assertEquals(new Point2D.Double(0, 0), link.getHandle2().getLocation());
  }

  @Test
  public void handleDragPastTheOppositeSideFlipsWithoutNegativeSize() {
    LxGraph g = new LxGraph();
    LxRectangle r = rect(g, 0, 0, 40, 20);
    // the overview keeps only the side handles
    for (int i = 8; i >= 2; i -= 2) {
      r.removeHandle(r.getHandle(i));
    }
    assertEquals(5, r.getHandleCount());
    LxHandle left = r.getHandle(4);
    // Handle positions are fractions of the size measured from the centre, so -0.5 is the left
    // edge.
    assertEquals(-0.5, left.getCenterX(), 0);
    left._fireDragged(null, null, 50, 0);
    // Dragging the left edge from 0 to 50 passes the right edge at 40. The sides swap, giving x 40
    // and width 10 rather than width -10.
    assertEquals(new Rectangle2D.Double(40, 0, 10, 20), r.getBounds2D());
    r.setUserResizable(false);
    // With user resizing off, a handle drag leaves the height at 20.
    r.getHandle(1)._fireDragged(null, null, 0, -10);
    assertEquals(20, r.getHeight(), 0);
  }

  @Test
  public void hitTestAndSelectionFollowTheFlags() {
    LxGraph g = new LxGraph();
    LxRectangle under = rect(g, 0, 0, 100, 100), over = rect(g, 50, 50, 100, 100);
    LxAbstractView v = new LxAbstractView();
    v.setGraph(g);
    // The component added last is on top, so the hit test returns over.
    assertSame(over, v.getLxComponentAt(60, 60));
    // adding a component again brings it to the front
    g.add(under);
    assertSame(under, v.getLxComponentAt(60, 60));
    under.setSensitive(false);
    assertSame(over, v.getLxComponentAt(60, 60));
    over.setOpaque(false);
    // Point (60,60) is inside over but off its outline. (50,100) lies on its left edge.
    assertNull("a see-through rectangle is hit on its line only", v.getLxComponentAt(60, 60));
    assertSame(over, v.getLxComponentAt(50, 100));

    under.setSelectable(false);
    g.select(new Rectangle2D.Double(0, 0, 200, 200), false);
    // An unselectable component is skipped by the lasso even when it lies wholly inside.
    assertArrayEquals(new LxComponent[] { over }, (LxComponent[]) g.getSelectedObjects());
    g.remove(over);
    assertEquals(0, g.getSelectedObjects().length);
    assertNull(over.getGraph());
  }

  @Test
  public void undoAndRedoMovesAsOneStepEach() {
    LxGraph g = new LxGraph();
    LxRectangle r = rect(g, 0, 0, 10, 10);
    // Closes the step that holds the creation of r, so the changes below form new steps.
    g.finishUndoEdit();
    // setLocation and setSize fall in one step, which one undo reverts together. The open setX
    // step is undone first.
    r.setLocation(5, 5);
    r.setSize(20, 20);
    g.finishUndoEdit();
    r.setX(50);
    g.undo();
    assertEquals(new Rectangle2D.Double(5, 5, 20, 20), r.getBounds2D());
    g.undo();
    assertEquals(new Rectangle2D.Double(0, 0, 10, 10), r.getBounds2D());
    g.redo();
    assertEquals(new Rectangle2D.Double(5, 5, 20, 20), r.getBounds2D());
    g.undo();
    try {
      // Undoing past the oldest recorded step throws CannotUndoException.
      g.undo();
      fail();
    } catch (CannotUndoException e) {
    }
  }

  @Test
  public void layerChangesTellTheLayerListeners() {
    LxRectangle r = new LxRectangle();
    final List told = new ArrayList();
    r.addLayerListener(new LxLayerListener() {
      public void changed(LxComponent c, LxLayers l) {
        told.add(l);
      }
    });
    assertTrue(r.getLayers().contains(0));
    // Duplicates are dropped and the layers are sorted to {1,3}. The next call gives an equal set
    // and fires no event, so listeners hear only one change.
    r.setLayers(new LxLayers(new int[] { 3, 1, 3 }));
    r.setLayers(new LxLayers(new int[] { 1, 3 }));
    assertEquals(1, told.size());
    assertArrayEquals(new int[] { 1, 3 }, ((LxLayers) told.get(0)).getLayers());
    assertFalse(r.getLayers().contains(0));
  }

  @Test
  public void ancestorListenersHearAddMoveAndRemove() {
    LxGraph g = new LxGraph();
    LxRectangle r = new LxRectangle();
    final StringBuilder s = new StringBuilder();
    r.addAncestorListener(new LxAncestorListener() {
      public void ancestorAdded(LxAncestorEvent e) {
        s.append('a');
      }

      public void ancestorMoved(LxAncestorEvent e) {
        s.append('m');
      }

      public void ancestorRemoved(LxAncestorEvent e) {
        s.append('r');
      }
    });
    g.add(r);
    r.setSize(5, 5);
    r.setLocation(1, 1);
    new LxGraph().add(r);
    // The resize and move together produce a single "m". Adding r to another graph removes it from
    // the first ("r") and adds it again ("a").
    assertEquals("amra", s.toString());
  }
}
