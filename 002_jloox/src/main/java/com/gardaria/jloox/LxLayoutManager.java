package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Base of the layouts: a rectangle of the graph, the layout box, that holds a list of member
 * components. The members stay in the graph; run() moves them within or around the box.
 * The settings dialog of a layout is opened with showSettingsDialog(), also offered as the
 * "layout-settings" action of the layout.
 **/
public abstract class LxLayoutManager extends LxAbstractRectangle {

  static {
    LxComponent.registerActionClass("layout-settings", SettingsAction.class, LxLayoutManager.class);
  }

  /** The members, in list order. */
  private Vector _components = new Vector();

  private Listener _layoutListeners = new LayoutListeners();

  /** Whether run() is followed by propagate(). */
  private boolean _propagate = false;

  /** Set while propagate() runs the other layouts, so they do not run this one back. */
  private transient boolean _propagating = false;

  /** The holder of the layout listeners. */
  private static final class LayoutListeners extends Listener {
  }

  public LxLayoutManager() {
    this(null, null);
  }

  public LxLayoutManager(LxContainer container) {
    this(container, null);
  }

  public LxLayoutManager(Rectangle2D box) {
    this(null, box);
  }

  /** Makes the box, hit by its outline only, so that the members inside it stay reachable. */
  public LxLayoutManager(LxContainer container, Rectangle2D box) {
    super(container, box);
    setOpaque(false);
  }

  /**
   * Lays the members out.
   *
   * @return 0, or an error code of the layout
   **/
  public abstract int run();

  /** Returns a new array of the members, in list order. */
  public LxComponent[] getComponents() {
    LxComponent[] a = new LxComponent[_components.size()];
    _components.copyInto(a);
    return a;
  }

  /** Returns the place of c in the list of members, or -1 when it is none. */
  public int getComponentIndex(LxComponent c) {
    return _components.indexOf(c);
  }

  /** Adds c at the end of the list of members. */
  public void add(LxComponent c) {
    add(c, _components.size());
  }

  /**
   * Adds c at place index (clamped to the list) of the members; a member already in the list is
   * moved there (restacked).
   **/
  public void add(LxComponent c, int index) {
    boolean restack = _components.remove(c);
    _components.add(Math.max(0, Math.min(index, _components.size())), c);
    _fireLayout(restack ? RESTACKED : ADDED, c);
  }

  /** Removes c from the members. */
  public void remove(LxComponent c) {
    if (_components.remove(c)) {
      _fireLayout(REMOVED, c);
    }
  }

  public void addLayoutListener(LxLayoutListener l) {
    _layoutListeners.add(l);
  }

  private static final int ADDED = 0, REMOVED = 1, RESTACKED = 2;

  private void _fireLayout(final int kind, LxComponent c) {
    final LxLayoutEvent event = new LxLayoutEvent(this, c);
    _layoutListeners.fire(new Listener.Event() {
      public void send(EventListener listener) {
        LxLayoutListener l = (LxLayoutListener) listener;
        if (kind == ADDED) {
          l.componentAdded(event);
        } else if (kind == REMOVED) {
          l.componentRemoved(event);
        } else {
          l.componentRestacked(event);
        }
      }
    });
  }

  public boolean getPropagate() {
    return _propagate;
  }

  /** Sets whether each run is followed by propagate(). */
  public void setPropagate(boolean propagate) {
    _propagate = propagate;
  }

  /**
   * Runs every other layout of the graph that shares a member with this one, except the layouts
   * whose propagation is under way.
   **/
  public void propagate() {
    LxAbstractGraph g = getGraph();
    if (g == null) {
      return;
    }
    _propagating = true;
    try {
      LxComponent[] all = g.getComponents();
      for (int i = 0; i < all.length; i++) {
        if (all[i] == this || !(all[i] instanceof LxLayoutManager)
            || ((LxLayoutManager) all[i])._propagating) {
          continue;
        }
        LxLayoutManager other = (LxLayoutManager) all[i];
        for (int j = 0; j < _components.size(); j++) {
          if (other.getComponentIndex((LxComponent) _components.get(j)) != -1) {
            other.run();
            break;
          }
        }
      }
    } finally {
      _propagating = false;
    }
  }

  /** Returns a copy of the box and the settings, without members or layout listeners. */
  public Object clone() {
    LxLayoutManager c = (LxLayoutManager) super.clone();
    c._components = new Vector();
    c._layoutListeners = new LayoutListeners();
    return c;
  }

  /** Returns a new settings dialog; the layouts add their settings to it. */
  protected SettingsDialog createSettingsDialog() {
    return new SettingsDialog();
  }

  /** Shows a new settings dialog of this layout (not modal). */
  public void showSettingsDialog() {
    SettingsDialog dialog = createSettingsDialog();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }

  /**
   * Reads from a JLX stream: the rectangle, then the members as references (found once the whole
   * graph is read) and the propagate flag.
   **/
  public void readFromJLX(InputStream in, String tag) throws IOException {
    super.readFromJLX(in, tag);
    final String[] refs = new String[LxSaveUtils.readInt(in)];
    for (int i = 0; i < refs.length; i++) {
      refs[i] = LxSaveUtils.readReference(in);
    }
    _propagate = LxSaveUtils.readBoolean(in);
    LxSaveUtils.readEndOfPart(in);
    LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
      public void run() throws IOException {
        for (int i = 0; i < refs.length; i++) {
          LxComponent c = LxSaveUtils.getComponentByReference(getGraph(), refs[i]);
          if (c != null) {
            add(c);
          }
        }
      }
    });
  }

  /** Saves in a JLX stream; see readFromJLX. */
  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
    LxSaveUtils.writeInt(out, _components.size());
    for (int i = 0; i < _components.size(); i++) {
      LxSaveUtils.writeReference(out, (LxComponent) _components.get(i));
    }
    LxSaveUtils.writeBoolean(out, _propagate);
    LxSaveUtils.writeEndOfPart(out);
  }

  /** The action that opens the settings dialog of a layout. */
  public static class SettingsAction extends LxAbstractAction {

    private final LxLayoutManager _layout;

    public SettingsAction(LxLayoutManager layout) {
      super("layout-settings", "Layout settings...", "Shows the settings of this layout", null, true);
      _layout = layout;
    }

    public void processAction(ActionEvent e) {
      _layout.showSettingsDialog();
    }
  }

  /**
   * The settings dialog of a layout: a vertical main panel, to which the layouts add their
   * settings, over an Apply button, which fires the apply listeners, and a Close button.
   **/
  public static class SettingsDialog extends JDialog {

    public static final Border stdBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    public static final Border stdHalfBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    public static final Insets stdInsets = new Insets(5, 5, 5, 5);

    private final JPanel _mainPanel = new JPanel();

    private final JButton _apply = new JButton(Resources.get("layout-settings-dialogApplyLabel", "Apply"));

    public SettingsDialog() {
      _mainPanel.setLayout(new BoxLayout(_mainPanel, BoxLayout.Y_AXIS));
      JButton close = new JButton(Resources.get("layout-settings-dialogCloseLabel", "Close"));
      close.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dispose();
        }
      });
      JPanel buttons = new JPanel();
      buttons.add(_apply);
      buttons.add(close);
      getContentPane().add(_mainPanel, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Returns the panel the settings go in; its layout is a vertical BoxLayout. */
    public Container getMainPanel() {
      return _mainPanel;
    }

    /** l is called when the user presses Apply. */
    public void addApplyListener(ActionListener l) {
      _apply.addActionListener(l);
    }

    /** A text field for a number; Enter in it presses the dialog's Apply. */
    public static class JDoubleField extends JTextField {

      public JDoubleField(final SettingsDialog dialog, double value) {
        super(String.valueOf(value), 8);
        addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dialog._apply.doClick();
          }
        });
      }

      /** Returns the number typed, or NaN when the text is none. */
      public double getValue() {
        try {
          return Double.parseDouble(getText().trim());
        } catch (NumberFormatException e) {
          return Double.NaN;
        }
      }
    }
  }
}
