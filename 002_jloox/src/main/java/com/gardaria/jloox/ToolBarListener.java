/*
 * Mirrors one action onto one button. As a PropertyChangeListener, it matches each event's
 * property name against "enabled" and the NAME, SMALL_ICON and SHORT_DESCRIPTION keys, then casts
 * the new value and applies it to the button. Any other property is ignored.
 */
package com.gardaria.jloox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;

/** Keeps a button in step with its action's enabled state, name, icon and tooltip. */
class ToolBarListener implements PropertyChangeListener {

  private final AbstractButton _button;

  ToolBarListener(AbstractButton button) {
    _button = button;
  }

  public void propertyChange(PropertyChangeEvent e) {
    String name = e.getPropertyName();
    if ("enabled".equals(name)) {
      // The value sent for "enabled" must be a Boolean, since it is cast and unboxed here.
      _button.setEnabled(((Boolean) e.getNewValue()).booleanValue());
    } else if (AbstractAction.NAME.equals(name)) {
      _button.setText((String) e.getNewValue());
    } else if (AbstractAction.SMALL_ICON.equals(name)) {
      _button.setIcon((Icon) e.getNewValue());
    } else if (AbstractAction.SHORT_DESCRIPTION.equals(name)) {
      _button.setToolTipText((String) e.getNewValue());
    }
  }
}
// end of class
