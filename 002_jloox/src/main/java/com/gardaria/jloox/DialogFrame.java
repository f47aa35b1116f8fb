package com.gardaria.jloox;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * A small floating window holding a row of buttons, such as the path creation toolbar. It is not
 * modal and never takes the keyboard focus from the view.
 **/
class DialogFrame extends JDialog {
  DialogFrame(String title, JButton[] buttons) {
    super((Frame) null, title, false);
    setFocusableWindowState(false);
    getContentPane().setLayout(new GridLayout(1, 0));
    for (int i = 0; i < buttons.length; i++) {
      getContentPane().add(buttons[i]);
    }
    pack();
  }
}
// end of class
