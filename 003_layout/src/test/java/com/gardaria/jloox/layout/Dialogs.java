package com.gardaria.jloox.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/** Finds the controls of the showing dialogs, and closes them. */
final class Dialogs {

  static Component find(Class type, int index) {
    List found = new ArrayList();
    Window[] w = Window.getWindows();
    for (int i = 0; i < w.length; i++)
      if (w[i] instanceof JDialog && w[i].isShowing())
        collect(w[i], type, found);
    return (Component) found.get(index);
  }

  private static void collect(Container c, Class type, List found) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component k = c.getComponent(i);
      if (type.isInstance(k))
        found.add(k);
      if (k instanceof Container)
        collect((Container) k, type, found);
    }
  }

  /** Clicks the first button whose text, trimmed, is text. */
  static void click(String text) {
    for (int i = 0;; i++) {
      AbstractButton b = (AbstractButton) find(AbstractButton.class, i);
      if (text.equals(b.getText().trim())) {
        b.doClick();
        return;
      }
    }
  }

  /** Disposes the showing dialogs; answers whether there were any. */
  static boolean closeAll() {
    boolean any = false;
    Window[] w = Window.getWindows();
    for (int i = 0; i < w.length; i++)
      if (w[i] instanceof JDialog && w[i].isShowing()) {
        w[i].dispose();
        any = true;
      }
    return any;
  }
}
