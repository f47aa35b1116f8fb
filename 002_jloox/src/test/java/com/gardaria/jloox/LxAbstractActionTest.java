/*
 * Checks LxAbstractAction from outside. Buttons made by addTo for a menu, a popup menu and a
 * toolbar must follow later changes to the label, tooltip, icon and enabled state. A global
 * Lx.ActionProcessor must be able to veto the action and be told after it runs.
 */
package com.gardaria.jloox;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import javax.swing.*;
import org.junit.Test;

public class LxAbstractActionTest {

  /**
   * Counts processAction calls, so a test can tell whether a click reached the action.
   */
  static class Act extends LxAbstractAction {
    int runs;

    Act() {
      super("test-act", "Do it", "Does it", null, true);
    }

    public void processAction(ActionEvent e) {
      runs++;
    }
  }

  @Test
  public void buttonsFollowTheAction() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Act a = new Act();
      // addTo is expected to return a JMenuItem for both kinds of menu and a JButton for the
      // toolbar.
      AbstractButton[] b = { a.addTo(new JMenu()), a.addTo(new JPopupMenu()), a.addTo(new JToolBar()) };
      assertTrue(b[0] instanceof JMenuItem && b[1] instanceof JMenuItem && b[2] instanceof JButton);
      for (AbstractButton x : b) {
        assertEquals("Do it", x.getText());
        assertEquals("Does it", x.getToolTipText());
        assertTrue(x.isEnabled());
      }
      Icon icon = new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
      a.setOriginalIcon(icon);
      a.setLabel("New");
      a.setTooltip("Tip");
      a.setEnabled(false);
      for (AbstractButton x : b) {
        assertEquals("New", x.getText());
        assertEquals("Tip", x.getToolTipText());
        assertSame(icon, x.getIcon());
        assertFalse(x.isEnabled());
      }
      // setAlwaysDisabled overrides setEnabled(true) until it is cleared; clearing it re-enables
      // all three buttons.
      a.setAlwaysDisabled(true);
      a.setEnabled(true);
      assertFalse(b[2].isEnabled());
      a.setAlwaysDisabled(false);
      assertTrue(b[0].isEnabled() && b[1].isEnabled() && b[2].isEnabled());
      try {
        // Containers other than those three are expected to throw IllegalArgumentException.
        a.addTo(new JPanel());
        fail();
      } catch (IllegalArgumentException e) {
      }
    });
  }

  @Test
  public void processorCanVetoAndIsToldAfter() throws Exception {
    final StringBuilder log = new StringBuilder();
    final boolean[] allow = { false };
    Lx.setActionProcessor(new Lx.ActionProcessor() {
      public boolean preprocessing(LxAbstractAction a, Class c, ActionEvent e) {
        log.append("pre:" + c.getSimpleName() + " ");
        return allow[0];
      }

      public void postprocessing(LxAbstractAction a, Class c, ActionEvent e) {
        log.append("post ");
      }
    });
    try {
      Act a = new Act();
      AbstractButton b = a.addTo(new JToolBar());
      b.doClick();
      // The first click is vetoed: "pre" is logged, but neither the action nor "post" runs.
      assertEquals(0, a.runs);
      allow[0] = true;
      b.doClick();
      assertEquals(1, a.runs);
      assertEquals("pre:LxAbstractActionTest pre:LxAbstractActionTest post ", log.toString());
    } finally {
      // The processor is global, so it is reset even when an assertion fails.
      Lx.setActionProcessor(null);
    }
  }
}
