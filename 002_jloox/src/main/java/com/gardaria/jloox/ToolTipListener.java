package com.gardaria.jloox;

import javax.swing.JMenuItem;

/** Keeps a menu item in step with its action's enabled state, name, icon and tooltip. */
class ToolTipListener extends ToolBarListener {

  ToolTipListener(JMenuItem item) {
    super(item);
  }
}
// end of class
