package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Layout to align a list of components.
* An align layout places its components along an alignment axis and
* aligns them along the normal axis.
* Depending on the <code>setAlignAxisMethod(int)</code>, the components
* are spaced evenly, spaced evenly taking their sizes into account, or placed
* with a fixed spacing at the center, the left/top or the right/bottom of the
* layout box. This is the aligment axis parameter.
* In the same way, depending on the <code>setNormalAxisMethod(int)</code>
* the components are aligned on the center, the left/top or the right/bottom
* of the layout box. This is the normal axis parameter.
* <br>  
* If the <code>alignAxisMethod</code> is NONE_METHOD, then the components
* won't be aligned along this axis. If the <code>normalAxisMethod</code> is
* NONE_METHOD,	then the components won't be aligned along this axis.	*<br><br>
* The layout order parameter can take the values:
* <ul>
*   <li><b>LIST_ORDER:</b> the order that the objects are added to the layout. </li>
*   <li><b>POSITION_ORDER:</b> the geometric order is taken into consideration, 
*     i.e. the leftmost object is considered the first component of the layout. </li>
* </ul> 
* The layout orientation parameter can take the values:
* <ul>
*   <li><b>HORIZONTAL:</b> the align axis is the horizontal axis. </li>
*   <li><b>VERTICAL:</b> the align axis is the vertical axis. </li>
* </ul> 
*/
public class LxAlignLayout extends LxLayoutManager {

  static final String CLASS_NAME = "LxAlignLayout";

  /** 
  * No method.
  */
  public final static int NONE_METHOD = 0;
  
  /** 
  * Center method.
  */
  public final static int CENTER_METHOD = 1;

  /** 
  * Left or top aligned method.
  */
  public final static int LEFT_TOP_METHOD = 2;

  /** 
  * Right or bottom aligned method.
  */
  public final static int RIGHT_BOTTOM_METHOD = 3;

 /** 
  * A fixed spacing is ignored. The spacings have equal values.
  */
  public final static int EVEN_METHOD = 4;

  /** 
  * A fixed spacing is ignored. The spacings have equal values,
  * taking the sizes of the components into account.
  */
  public final static int EVEN_USE_SIZE_METHOD = 5;

  /** 
  * Horizontal orientation.
  */
  public final static int HORIZONTAL = 0;
  /** 
  * Vertical orientation.
  */
  public final static int VERTICAL = 1;

  /**
  * List order.
  */
  public final static int LIST_ORDER = 0;
  /**
  * Position order.
  */
  public final static int POSITION_ORDER = 1;

  /**
  * Prefix of the resource ids used in the settings dialog.
  */
  private final static String ACTION = "align-settings-dialog";
  /**
   * Each resource key is the prefix plus a suffix, e.g. "align-settings-dialogTitle".
   */
  private final static String DIALOG_TITLE = ACTION + "Title";

  // labels
  private static final String DIALOG_ORIENTATION_LABEL = ACTION + "OrientationLabel";
  private static final String DIALOG_HORIZONTAL_LABEL = ACTION + "HorizontalLabel";
  private static final String DIALOG_VERTICAL_LABEL = ACTION + "VerticalLabel";
  private static final String DIALOG_EVEN_LABEL = ACTION + "EvenLabel";
  private static final String DIALOG_SIZE_LABEL = ACTION + "SizeLabel";
  private static final String DIALOG_CENTER_LABEL = ACTION + "CenterLabel";
  private static final String DIALOG_TOP_LEFT_LABEL = ACTION + "TopLeftLabel";
  private static final String DIALOG_BOTTOM_RIGHT_LABEL = ACTION + "BottomRightLabel";
  private static final String DIALOG_NONE_LABEL = ACTION + "NoneLabel";
  private static final String DIALOG_ALIGN_AXIS_LABEL = ACTION + "AlignAxisLabel";
  private static final String DIALOG_NORMAL_AXIS_LABEL = ACTION + "NormalAxisLabel";
  private static final String DIALOG_ORDER_LABEL = ACTION + "OrderLabel";
  private static final String DIALOG_LIST_ORDER_LABEL = ACTION + "ListOrderLabel";
  private static final String DIALOG_POSITION_ORDER_LABEL = ACTION + "PositionOrderLabel";
  private static final String DIALOG_SPACING_LABEL = ACTION + "SpacingLabel";

  /**
  * Method used along the alignment axis.
  */
  private int _alignAxisMethod = EVEN_METHOD;
  /**
  * Method used along the normal axis.
  */
  private int _normalAxisMethod = CENTER_METHOD;
  /**
  * Orientation.
  */
  private int _orientation = HORIZONTAL;
  /**
  * Layout order.
  */
  private int _order = POSITION_ORDER;
  /**
  * The space between successive components.
  */
  private double _fixedSpacing = 100;


  public LxAlignLayout() {
  }

  public LxAlignLayout(LxContainer container) {
    super(container);
  }

  public LxAlignLayout(Rectangle2D boundingBox) {
    super(boundingBox);
  }

  public LxAlignLayout(LxContainer container, Rectangle2D boundingBox) {
    super(container, boundingBox);
  }

	/**
	 * Reads the five settings stored after the superclass part, in the exact order saveAsJLX
	 * writes them, then the end-of-part marker. Reordering either method breaks files already
	 * written. The values are not range-checked.
	 */
	public void readFromJLX(InputStream in, String componentTag) throws IOException {
		super.readFromJLX(in, componentTag);

		_alignAxisMethod = LxSaveUtils.readInt(in);
		_normalAxisMethod = LxSaveUtils.readInt(in);
		_orientation = LxSaveUtils.readInt(in);
		_order = LxSaveUtils.readInt(in);
		_fixedSpacing = LxSaveUtils.readDouble(in);
    
		LxSaveUtils.readEndOfPart(in);
	}
  
  /**
   * Writes align method, normal method, orientation, order and spacing, then the end-of-part
   * marker. Keep this order in step with readFromJLX.
   */
  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);

    LxSaveUtils.writeInt(out, _alignAxisMethod);
    LxSaveUtils.writeInt(out, _normalAxisMethod);
    LxSaveUtils.writeInt(out, _orientation);
    LxSaveUtils.writeInt(out, _order);
    LxSaveUtils.writeDouble(out, _fixedSpacing);

    LxSaveUtils.writeEndOfPart(out);
  }
  
	public static void createInteractively(LxAbstractView view) {
		LxAbstractRectangle.createInteractively(LxAlignLayout.class, view);
	}
  
  /**
   * Extends the superclass dialog with order, orientation, align-axis, spacing and normal-axis
   * panels. The fields change only when the apply listener runs, never while buttons are toggled.
   */
  protected LxLayoutManager.SettingsDialog createSettingsDialog() {
    final LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();

    dialog.setTitle(Resources.get(DIALOG_TITLE, "Align layout settings"));

		JPanel panel = new JPanel();
    panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    // spacing
    JLabel spacingLabel = new JLabel(Resources.get(DIALOG_SPACING_LABEL, "Fixed spacing"));
    final LxLayoutManager.SettingsDialog.JDoubleField spacingField = 
      new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _fixedSpacing);

    panel.setLayout(gb);
    panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
    c.weighty = 1;
    c.weightx = 1;
    c.insets = LxLayoutManager.SettingsDialog.stdInsets;

    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;

    gb.setConstraints(spacingLabel, c);
    panel.add(spacingLabel);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;

    gb.setConstraints(spacingField, c);
    panel.add(spacingField);

    // Create a border
    JPanel ordPanel = new JPanel(new BorderLayout());
    JPanel oButtons = new JPanel();
    oButtons.setLayout(new BoxLayout(oButtons, BoxLayout.Y_AXIS));

    ordPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    ordPanel.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Layout order")));
    ordPanel.add(BorderLayout.CENTER, oButtons);
    ordPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

    ButtonGroup ogroup = new ButtonGroup();
    final JRadioButton lori = new JRadioButton(Resources.get(DIALOG_LIST_ORDER_LABEL, "List Order"), _order == LIST_ORDER);
    final JRadioButton pori = new JRadioButton(Resources.get(DIALOG_POSITION_ORDER_LABEL, "Closest position"), _order == POSITION_ORDER);
    
    ogroup.add(lori);
    ogroup.add(pori);
    oButtons.add(lori);
    oButtons.add(pori);
    
    // Create a border
    JPanel orienPanel = new JPanel(new BorderLayout());
    JPanel buttons = new JPanel();
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));

    orienPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    orienPanel.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ORIENTATION_LABEL, "Orientation")));
    orienPanel.add(BorderLayout.CENTER, buttons);
    orienPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

    ButtonGroup group = new ButtonGroup();
    final JRadioButton hori = new JRadioButton(Resources.get(DIALOG_HORIZONTAL_LABEL, "Horizontal"), _orientation == HORIZONTAL);
    final JRadioButton vert = new JRadioButton(Resources.get(DIALOG_VERTICAL_LABEL, "Vertical"), _orientation == VERTICAL);
    
    group.add(hori);
    group.add(vert);
    buttons.add(hori);
    buttons.add(vert);

    // align axis panel
    JPanel axisPanel = new JPanel(new BorderLayout());
    JPanel aButtons = new JPanel();
    aButtons.setLayout(new BoxLayout(aButtons, BoxLayout.Y_AXIS));

    axisPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    axisPanel.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ALIGN_AXIS_LABEL, "Alignment axis action")));
    axisPanel.add(BorderLayout.CENTER, aButtons);
    axisPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

    ButtonGroup axisGroup = new ButtonGroup();
    final JRadioButton xEvenBut = new JRadioButton(Resources.get(DIALOG_EVEN_LABEL, "Space evenly"), _alignAxisMethod == EVEN_METHOD);
    final JRadioButton xEvenSizeBut = new JRadioButton(Resources.get(DIALOG_SIZE_LABEL, "Use objects' sizes"), 
      _alignAxisMethod == EVEN_USE_SIZE_METHOD);
    final JRadioButton xCenterBut = new JRadioButton(Resources.get(DIALOG_CENTER_LABEL, "Center"), _alignAxisMethod == CENTER_METHOD);
    final JRadioButton xLeftOrTopBut = new JRadioButton(Resources.get(DIALOG_TOP_LEFT_LABEL, "Top/Left"), 
      _alignAxisMethod == LEFT_TOP_METHOD);
    final JRadioButton xRightOrBottomBut = new JRadioButton(Resources.get(DIALOG_BOTTOM_RIGHT_LABEL, "Bottom/Right"), 
      _alignAxisMethod == RIGHT_BOTTOM_METHOD);
    final AbstractButton xNoneBut = new JRadioButton(Resources.get(DIALOG_NONE_LABEL, "None"), _alignAxisMethod == NONE_METHOD);
    
    axisGroup.add(xEvenBut);
    axisGroup.add(xEvenSizeBut);
    axisGroup.add(xCenterBut);
    axisGroup.add(xLeftOrTopBut);
    axisGroup.add(xRightOrBottomBut);
    axisGroup.add(xNoneBut);

    aButtons.add(xEvenBut);
    aButtons.add(xEvenSizeBut);
    aButtons.add(xCenterBut);
    aButtons.add(xLeftOrTopBut);
    aButtons.add(xRightOrBottomBut);
    aButtons.add(xNoneBut);

    // enable selected text field
    ChangeListener l = new ChangeListener() {
      // Spacing is editable only for the three fixed-spacing methods. The even methods compute
      // their own spacing, and NONE places nothing along the axis.
      public void stateChanged(ChangeEvent evt) {
        boolean enable = false;

        if (xCenterBut.isSelected() || xLeftOrTopBut.isSelected() || xRightOrBottomBut.isSelected())
          enable = true;
       
        spacingField.setEnabled(enable);
      }
    };

    // Every button in the group gets the listener, because a selection change also fires on the
    // button being deselected.
    xEvenBut.addChangeListener(l);
    xEvenSizeBut.addChangeListener(l);
    xCenterBut.addChangeListener(l);
    xLeftOrTopBut.addChangeListener(l);
    xRightOrBottomBut.addChangeListener(l);
    xNoneBut.addChangeListener(l);
    // Sets the initial state, since the listener fires only on later changes.
    spacingField.setEnabled(xCenterBut.isSelected() || xLeftOrTopBut.isSelected() || xRightOrBottomBut.isSelected());

    // normal axis
    JPanel ncornPanel = new JPanel(new BorderLayout());
    JPanel ncornButtons = new JPanel();
    ncornButtons.setLayout(new BoxLayout(ncornButtons, BoxLayout.Y_AXIS));

    ncornPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    ncornPanel.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_NORMAL_AXIS_LABEL, "Normal axis action")));
    ncornPanel.add(BorderLayout.CENTER, ncornButtons);
    ncornPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

    ButtonGroup ncornGroup = new ButtonGroup();
    final JRadioButton yCenterBut = new JRadioButton(Resources.get(DIALOG_CENTER_LABEL, "Center"), _normalAxisMethod == CENTER_METHOD);
    final JRadioButton yLeftOrTopBut = new JRadioButton(Resources.get(DIALOG_TOP_LEFT_LABEL, "Top/Left"), 
      _normalAxisMethod == LEFT_TOP_METHOD);
    final JRadioButton yRightOrBottomBut = new JRadioButton(Resources.get(DIALOG_BOTTOM_RIGHT_LABEL, "Bottom/Right"), 
      _normalAxisMethod == RIGHT_BOTTOM_METHOD);
    final JRadioButton yNoneBut = new JRadioButton(Resources.get(DIALOG_NONE_LABEL, "None"), _normalAxisMethod == NONE_METHOD);
    
    ncornGroup.add(yCenterBut);
    ncornGroup.add(yLeftOrTopBut);
    ncornGroup.add(yRightOrBottomBut);
    ncornGroup.add(yNoneBut);

    ncornButtons.add(yCenterBut);
    ncornButtons.add(yLeftOrTopBut);
    ncornButtons.add(yRightOrBottomBut);
    ncornButtons.add(yNoneBut);

    // add panels into dialog
    Container mPanel = dialog.getMainPanel();

    // Panels run top to bottom as order, orientation, align axis, spacing, normal axis. The glue
    // shares out spare height and the struts keep at least 6 pixels between panels.
    mPanel.add(Box.createVerticalGlue());
    mPanel.add(ordPanel);
    mPanel.add(Box.createVerticalGlue());
    mPanel.add(Box.createVerticalStrut(6));
    mPanel.add(orienPanel);
    mPanel.add(Box.createVerticalGlue());
    mPanel.add(Box.createVerticalStrut(6));
    mPanel.add(axisPanel);
    mPanel.add(Box.createVerticalGlue());
    mPanel.add(Box.createVerticalStrut(6));
    mPanel.add(panel);
    mPanel.add(Box.createVerticalGlue());
    mPanel.add(Box.createVerticalStrut(6));
    mPanel.add(ncornPanel);
    mPanel.add(Box.createVerticalGlue());

    dialog.addApplyListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
					// In each two-button group, anything but the first button maps to the second
					// value. If neither button was preselected because the stored value matched no
					// constant, applying stores POSITION_ORDER or VERTICAL.
					if(lori.isSelected()) {
						_order = LIST_ORDER;
					} else {
						_order = POSITION_ORDER;
					}
          
					if(hori.isSelected()) {
						_orientation = HORIZONTAL;
					} else {
						_orientation = VERTICAL;
					}
         
					if(xEvenBut.isSelected()) {
						_alignAxisMethod = EVEN_METHOD;
					} else if(xEvenSizeBut.isSelected()) {
						_alignAxisMethod = EVEN_USE_SIZE_METHOD;
					} else if(xCenterBut.isSelected()) {
						_alignAxisMethod = CENTER_METHOD;
					} else if(xLeftOrTopBut.isSelected()) {
						_alignAxisMethod = LEFT_TOP_METHOD;
					} else if(xRightOrBottomBut.isSelected()) {
						_alignAxisMethod = RIGHT_BOTTOM_METHOD;
					} else {
            _alignAxisMethod = NONE_METHOD;
          }

					if(yCenterBut.isSelected()) {
						_normalAxisMethod = CENTER_METHOD;
					} else if(yLeftOrTopBut.isSelected()) {
						_normalAxisMethod = LEFT_TOP_METHOD;
					} else if(yRightOrBottomBut.isSelected()) {
						_normalAxisMethod = RIGHT_BOTTOM_METHOD;
					} else {
            _normalAxisMethod = NONE_METHOD;
          }

          // Spacing is taken only for the fixed methods, the same ones that enable the field.
          if (_alignAxisMethod == CENTER_METHOD ||
              _alignAxisMethod == LEFT_TOP_METHOD ||
              _alignAxisMethod == RIGHT_BOTTOM_METHOD) {
            double ref = spacingField.getValue();
            
            // A NaN value keeps the previous spacing. The other settings have already been stored
            // by then.
            if(Double.isNaN(ref)) {
              return;
            }
            _fixedSpacing = ref;
          }
        }
      }
    );

    dialog.pack();

    return dialog;
  }
  
  /**
   * Places the components along the align axis, then across it on the normal axis, and always
   * returns 0.
   */
  public int run() {
    LxComponent childs[] = getComponents();
    int numChilds = childs.length;
    
    // With no components nothing moves. This also keeps numChilds from being zero in the division
    // below.
    if(numChilds == 0) {
      return 0;
    }

    Comparator comp;
      
    // Any order value other than POSITION_ORDER keeps the order of getComponents().
    if (_order == POSITION_ORDER) {
      if(_orientation == HORIZONTAL) {
        comp = new Comparator() {
          public int compare(Object x, Object y) {
            double xx = ((LxComponent)x).getCenterX();
            double yy = ((LxComponent)y).getCenterX();

            if (xx == yy) return 0;
            return (xx > yy) ? 1 : -1;
          }
        };
      } else {
        comp = new Comparator() {
          public int compare(Object x, Object y) {
            double xx = ((LxComponent)x).getCenterY();
            double yy = ((LxComponent)y).getCenterY();

            if (xx == yy) return 0;
            return (xx > yy) ? 1 : -1;
          }
        };
      }

      // Arrays.sort on objects is stable, so components with equal centers keep their list order.
      Arrays.sort(childs, comp);
    }

    // compute size
    double[] dElm = new double[numChilds];
    double total = 0.0;

    // For NONE and EVEN the sizes stay 0. EVEN then spaces the centers evenly whatever the
    // component sizes.
    if (!(_alignAxisMethod == NONE_METHOD ||
        _alignAxisMethod == EVEN_METHOD)) {
      if(_orientation == HORIZONTAL) {
        for(int i = 0 ; i < numChilds ; i++) {
          dElm[i] = childs[i].getWidth();
          total += dElm[i];
        }
      } else {// vertical
        for(int i = 0 ; i < numChilds ; i++) {
          dElm[i] = childs[i].getHeight();
          total += dElm[i];
        }
      }
    }
    
    double min, max;
    
    // min is the near edge of the layout box. max is its extent along the axis, not its far edge.
    if(_orientation == HORIZONTAL) {
      min = getX();
      max = getWidth();
    } else {
      min = getY();
      max = getHeight();
    }
  
    // distance between components
    double dx;

    if (_alignAxisMethod == EVEN_METHOD || _alignAxisMethod == EVEN_USE_SIZE_METHOD) {
      // The free space is split into numChilds equal gaps, with half a gap at each end. Example:
      // width 300, widths 40, 60, 80. Then total is 180 and dx is 40, so left edges fall at x+20,
      // x+100 and x+200, and 20 is left on the right. If total exceeds max, dx is negative and
      // components overlap.
      dx = (max - total) / numChilds;
    } else {
      dx =_fixedSpacing;
      // total now spans components plus gaps. Example: widths 40, 60, 80 with spacing 10 give 200.
      // With CENTER in a 300 wide box, min moves by 50.
      total += (numChilds - 1) * _fixedSpacing;
    }
  
    if (_alignAxisMethod == RIGHT_BOTTOM_METHOD) {
      min += max - total;
    } else if (_alignAxisMethod == CENTER_METHOD) {
      min += 0.5 * (max - total); 
    }
    // center component position; only the even methods start half a gap in
    double cpos = (_alignAxisMethod == EVEN_METHOD || _alignAxisMethod == EVEN_USE_SIZE_METHOD) ? min + 0.5 * dx : min; 

    // NONE leaves positions along the align axis untouched.
    if (_alignAxisMethod != NONE_METHOD) {
      if(_orientation == HORIZONTAL) {
        for(int i = 0 ; i < numChilds ; i++) {
          // dElm[i] is 0 for EVEN, so the center is cpos itself. Example: width 300 and 3 children
          // give centers at x+50, x+150, x+250.
          childs[i].setCenterX(cpos + 0.5 * dElm[i]);
          cpos += dElm[i] + dx;
        }
      } else {// vertical
        for(int i = 0 ; i < numChilds ; i++) {
          childs[i].setCenterY(cpos + 0.5 * dElm[i]);
          cpos += dElm[i] + dx;
        }
      }
    }

    // compute normal axis corner
    if (_normalAxisMethod == CENTER_METHOD) {
      // This runs after the align-axis pass and moves components only across the align axis. NONE,
      // or any value not listed, leaves them where they are.
      if(_orientation == HORIZONTAL) {
        double ny = getCenterY();

        for(int i = 0 ; i < numChilds ; i++) {
          childs[i].setCenterY(ny);
        }
      } else {// vertical
        double nx = getCenterX();

        for(int i = 0 ; i < numChilds ; i++) {
          childs[i].setCenterX(nx);
        }
      }
    } else if (_normalAxisMethod == LEFT_TOP_METHOD) {
      if(_orientation == HORIZONTAL) {
        double ix = getY();
        
        for(int i = 0 ; i < numChilds ; i++) {
          childs[i].setY(ix);
        }
      } else {// vertical
        double ix = getX();
        
        for(int i = 0 ; i < numChilds ; i++) {
          childs[i].setX(ix);
        }
      }
    } else if (_normalAxisMethod == RIGHT_BOTTOM_METHOD) {
      if(_orientation == HORIZONTAL) {
        double ix = getY() + getHeight();
        
        for(int i = 0 ; i < numChilds ; i++) {
          // Puts each bottom edge on the bottom edge of the layout box, whatever the component's
          // height.
          childs[i].setY(ix - childs[i].getHeight());
        }
      } else {// vertical
        double ix = getX() + getWidth();
        
        for(int i = 0 ; i < numChilds ; i++) {
          childs[i].setX(ix - childs[i].getWidth());
        }
      }
    }

    // Propagation happens only after every component has its final position.
    if (getPropagate()) {
      propagate();
    }

    return 0;
  }

  /**
  * Adds a component to this layout.
  * An IllegalArgumentException is thrown if this component is a link.
  */	
  public void add(LxComponent child) {
    if(child instanceof LxAbstractLink) {
      throw new IllegalArgumentException("Links cannot be added to an align layout.");
    } else {
      super.add(child);
    }
  }
  
  /**
  * Adds a component to this layout at the specified index.
  * An IllegalArgumentException is thrown if this component is a link.
  */	
  public void add(LxComponent child, int index) {
   if(child instanceof LxAbstractLink) {
      throw new IllegalArgumentException("Links cannot be added to an align layout.");
    } else {
      super.add(child, index);
    }
  }

  /** 
  * Returns the alignment axis method.
  */
  public int getAlignAxisMethod() {
    return _alignAxisMethod;
  }

  /** 
  * Returns the fixed gap between the objects in its original units.
  */
  public double getFixedSpacing() {
    return _fixedSpacing;
  }

  /** 
  * Returns the normal axis method.
  */
  public int getNormalAxisMethod() {
    return _normalAxisMethod;
  }

  /** 
  * Returns the layout order.
  * @see #LIST_ORDER
  * @see #POSITION_ORDER
  */
  public int getOrder() {
    return _order;
  }

  /** 
  * Returns the orientation.
  * The orientation corresponds to the alignment axis.
  * The horizontal orientation represents the horizontal axis and the 
  * vertical orientation represents the vertical axis.
  * @see #VERTICAL
  * @see #HORIZONTAL 
  */
  public int getOrientation() {
    return _orientation;
  }

  /** 
  * Sets the fixed gap between the objects.
  * If EVEN_METHOD or EVEN_USE_SIZE_METHOD is set for the alignment axis, the gap parameter is ignored.
  * @param gap The gap between the components.
  * @see #setAlignAxisMethod
  */
  public void setFixedSpacing(double gap) {
    _fixedSpacing = gap;
  }
  
  /** 
  * Sets the align axis method.
  * @see #getAlignAxisMethod 
  */
  public void setAlignAxisMethod(int method) {
    // No range check. An unlisted value makes run() behave as LEFT_TOP_METHOD with the fixed
    // spacing.
    _alignAxisMethod = method;
  }

  /** 
  * Sets the normal axis method.
  * @see #getNormalAxisMethod 
  */
  public void setNormalAxisMethod(int method) {
    // No range check. An unlisted value leaves the normal axis untouched, like NONE_METHOD.
    _normalAxisMethod = method;
  }

  /** 
  * Sets the layout order.
  * The list order is the order in which the components were added.
  * The position order follows the horizontal position for the horizontal orientation and vertical 
  * position for vertical orientation.
  * @see #LIST_ORDER
  * @see #POSITION_ORDER
  */
  public void setOrder(int order) {
    // Only POSITION_ORDER triggers sorting. Any other value keeps list order.
    _order = order;
  }

  /** 
  * Sets the orientation.
  * The orientation corresponds to the alignment axis.
  * The horizontal orientation represents the horizontal axis and the 
  * vertical orientation represents the vertical axis.
  * @see #VERTICAL
  * @see #HORIZONTAL 
  */
  public void setOrientation(int orient) {
    // run() tests only for HORIZONTAL, so any other value lays out vertically.
    _orientation = orient;
  }
	
}
