/*
 * A Swing action whose label, tooltip and icon are looked up in Resources under keys built from
 * the action name. Each is stored in the action's value map twice, as the current value and as an
 * "original" copy. The effective enabled state combines the requested flag with an always-disabled
 * override. actionPerformed passes through an optional global processor before calling
 * processAction. addTo builds menu items or toolbar buttons and wires them to the action.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public abstract class LxAbstractAction extends AbstractAction implements Serializable, LxConstants {

  /**
   * The last requested enabled value, kept so that lifting the always-disabled override restores
   * it.
   */
  private boolean _enabled;

  /**
   * When true, the action stays disabled whatever setEnabled is asked.
   */
  private boolean _always_disabled;

  private static final String COMMAND_NAME = "CommandName";

  private static final String ORIGINAL_LABEL = "OriginalLabel";

  private static final String ORIGINAL_ICON = "OriginalIcon";

  private static final String ORIGINAL_TIP = "OriginalTooltip";

  public LxAbstractAction(final String actionName, String defaultLabel, String defaultTooltip,
                          String iconName, boolean enabled) {
    // For an action named open, the label key is openLabel and the tooltip key is openTooltip. A
    // null default label falls back to "???".
    super(Resources.get(actionName + "Label", defaultLabel != null ? defaultLabel : "???"));
    _enabled = enabled;
    _always_disabled = false;
    setActionName(actionName);
    setOriginalLabel(getLabel());
    String tooltip = Resources.get(actionName + "Tooltip", defaultTooltip);
    // A null tooltip leaves both the original and the current tooltip unset.
    if (tooltip != null) {
      setOriginalTooltip(tooltip);
    }
    if (iconName != null) {
      setOriginalIcon(Resources.getURL(iconName));
    }
    // Applies the requested state to the Swing action; at this point the override is false.
    setEnabled(enabled);
  }

  public final void actionPerformed(ActionEvent event) {
    boolean doit = true;
    Lx.ActionProcessor ap = Lx.getActionProcessor();
    // For an action declared as a nested class, this is the enclosing class; for a top-level class
    // it is null.
    Class cls = getClass().getDeclaringClass();
    if (ap != null) {
      // The processor can veto the action. Postprocessing runs only if processAction ran.
      doit = ap.preprocessing(this, cls, event);
    }
    if (doit) {
      processAction(event);
      if (ap != null) {
        ap.postprocessing(this, cls, event);
      }
    }
  }

  public void setEnabled(boolean v) {
    _enabled = v;
    // The Swing state is enabled only if it was requested and no override is set.
    super.setEnabled(_enabled && !_always_disabled);
  }

  /**
   * Merges by action name: a later action with the same name, from la2 or later in la1, replaces
   * the earlier one. A null name is keyed as "". The result follows Hashtable enumeration order,
   * not input order. For example, la1 {copy, cut} and la2 {copy'} gives two actions, copy' and
   * cut.
   */
  public static final LxAbstractAction[] augmentList(LxAbstractAction[] la1,
                                                     LxAbstractAction[] la2) {
    Hashtable h = new Hashtable();
    LxAbstractAction[][] all = { la1, la2 };
    for (int k = 0; k < all.length; k++) {
      for (int i = 0; i < all[k].length; i++) {
        LxAbstractAction a = all[k][i];
        String s = a.getActionName();
        h.put(s != null ? s : "", a);
      }
    }
    LxAbstractAction[] result = new LxAbstractAction[h.size()];
    int i = 0;
    for (Enumeration enm = h.elements(); enm.hasMoreElements();) {
      result[i++] = (LxAbstractAction) enm.nextElement();
    }
    return result;
  }

  public final AbstractButton addTo(JComponent parent) {
    if ((parent instanceof JMenu) || (parent instanceof JPopupMenu)) {
      return _addTo(parent);
    }
    if (parent instanceof JToolBar) {
      AbstractButton button = _getButton(parent);
      ((JToolBar) parent).add(button);
      // The button is registered through a ToolBarListener as a property-change listener of this
      // action.
      addPropertyChangeListener(new ToolBarListener(button));
      button.setToolTipText(getTooltip());
      button.setHorizontalTextPosition(SwingConstants.RIGHT);
      button.setVerticalTextPosition(SwingConstants.CENTER);
      // The button is not bound to the action, so its enabled state and click handling are set by
      // hand here.
      button.setEnabled(isEnabled());
      button.addActionListener(this);
      return button;
    }
    throw new IllegalArgumentException("unknown parent type");
  }

  public final String getActionName() {
    return (String) getValue(COMMAND_NAME);
  }

  public final Icon getIcon() {
    return (Icon) getValue(AbstractAction.SMALL_ICON);
  }

  public final String getLabel() {
    return (String) getValue(AbstractAction.NAME);
  }

  public Icon getOriginalIcon() {
    return (Icon) getValue(ORIGINAL_ICON);
  }

  public String getOriginalLabel() {
    return (String) getValue(ORIGINAL_LABEL);
  }

  public String getOriginalTooltip() {
    return (String) getValue(ORIGINAL_TIP);
  }

  public final String getTooltip() {
    return (String) getValue(AbstractAction.SHORT_DESCRIPTION);
  }

  public boolean isAlwaysDisabled() {
    return _always_disabled;
  }

  public abstract void processAction(ActionEvent me);

  public final void setActionName(String v) {
    putValue(COMMAND_NAME, v);
  }

  public void setAlwaysDisabled(boolean v) {
    _always_disabled = v;
    // Recomputes the effective state from the stored request.
    setEnabled(_enabled);
  }

  public final void setIcon(Icon v) {
    putValue(AbstractAction.SMALL_ICON, v);
  }

  public final void setLabel(String v) {
    putValue(AbstractAction.NAME, v);
  }

  public void setOriginalIcon(URL u) {
    if (u != null) {
      Icon icon = new ImageIcon(u);
      if (icon != null) {
        setOriginalIcon(icon);
      }
    }
  }

  /**
   * A null icon is ignored, so the original icon cannot be cleared. A non-null one also becomes
   * the current icon.
   */
  public void setOriginalIcon(Icon v) {
    if (v == null) {
      return;
    }
    putValue(ORIGINAL_ICON, v);
    setIcon(v);
  }

  /**
   * Sets both the original and the current label.
   */
  public void setOriginalLabel(String v) {
    putValue(ORIGINAL_LABEL, v);
    setLabel(v);
  }

  public void setOriginalTooltip(String v) {
    putValue(ORIGINAL_TIP, v);
    setTooltip(v);
  }

  public final void setTooltip(String v) {
    putValue(AbstractAction.SHORT_DESCRIPTION, v);
  }

  /**
   * A menu parent gets a JMenuItem and any other parent a JButton. Each uses the label and icon
   * current at creation time.
   */
  AbstractButton _getButton(JComponent c) {
    AbstractButton b;
    if ((c instanceof JMenu) || (c instanceof JPopupMenu)) {
      b = new JMenuItem(getLabel(), getIcon());
    } else {
      b = new JButton(getLabel(), getIcon());
    }
    return b;
  }

  private final AbstractButton _addTo(JComponent c) {
    // The cast holds because addTo passes only JMenu or JPopupMenu here, for which _getButton
    // builds a JMenuItem.
    JMenuItem b = (JMenuItem) _getButton(c);
    addPropertyChangeListener(new ToolTipListener(b));
    if (c instanceof JMenu) {
      ((JMenu) c).add(b);
    } else {
      ((JPopupMenu) c).add(b);
    }
    b.setToolTipText(getTooltip());
    b.setHorizontalTextPosition(SwingConstants.RIGHT);
    b.setVerticalTextPosition(SwingConstants.CENTER);
    b.setEnabled(isEnabled());
    b.addActionListener(this);
    return b;
  }

}
// end of class
