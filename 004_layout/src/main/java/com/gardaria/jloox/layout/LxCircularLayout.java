/*
 * Lays out a container's components at evenly spaced angles on the ellipse inscribed in the layout
 * rectangle, in either list order or an order that shortens the links between them. run() asks
 * getOptimalOrder() for the slot order unless list order is chosen, then places each component's
 * center in its slot. getOptimalOrder() keeps a slot permutation and the last ordered array
 * between calls, so each run starts from the previous arrangement. A self-registered layout
 * listener drops the cached index table and permutation whenever components are added, removed or
 * restacked. The order mode is saved and loaded as JLX and edited through the settings dialog.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutEvent;
import com.gardaria.jloox.LxLayoutListener;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Positions all components of the layout on a circle.
 */
public class LxCircularLayout extends LxLayoutManager {

  static final String CLASS_NAME = "LxCircularLayout";

  /**
   * The order will be that given by the getComponents array.
   */
  public static final int LIST_ORDER = 0;
  /**
   * The order tries to minimize the total length of links.
   */
  public static final int OPTIMAL_LINK_ORDER = 1;

  /**
   * Any change to the component list clears the index table and permutation but keeps
   * _orderedComponents, so the next optimal ordering is seeded from the previous circle order
   * instead of from list order.
   */
  private final transient LxLayoutListener selfListener = 
      new LxLayoutListener() {
          public void componentAdded(LxLayoutEvent e) {
            _componentTable = null;
            _permutation = null;
          }
          public void componentRemoved(LxLayoutEvent e) {
            _componentTable = null;
            _permutation = null;
          }
          public void componentRestacked(LxLayoutEvent e) {
            _componentTable = null;
            _permutation = null;
          }
      };

  /**
   * Saved in JLX and edited as the combo box index, so its meaningful values are LIST_ORDER and
   * OPTIMAL_LINK_ORDER; run() treats any value other than LIST_ORDER as optimal.
   */
  private int _order = OPTIMAL_LINK_ORDER;
  private transient Hashtable _componentTable = null;
  /**
   * _permutation[i] is the circle slot of the component at index i of getComponents();
   * _orderedComponents is the inverse, the component in each slot after the last optimisation.
   */
  private transient int[] _permutation = null;
  private transient LxComponent[] _orderedComponents = null;

  private static final String ACTION = "circular-settings-dialog";
  private static final String DIALOG_TITLE = ACTION + "Title";
  private static final String DIALOG_ORDER_LABEL = ACTION + "OrderLabel";
  private static final String DIALOG_LIST_ORDER_LABEL = 
      ACTION + "ListOrderLabel";

  public LxCircularLayout() {
    super();
    addLayoutListener(selfListener);
  }
  public LxCircularLayout(LxContainer graph) {
    super(graph);
    addLayoutListener(selfListener);
  }
  public LxCircularLayout(Rectangle2D rect) {
    super(rect);
    addLayoutListener(selfListener);
  }
  public LxCircularLayout(LxContainer graph, Rectangle2D rect) {
    super(graph, rect);
    addLayoutListener(selfListener);
  }

  /**
   * The fields are read in the same order saveAsJLX writes them: the superclass part, the order
   * int, then the end-of-part marker.
   */
  public void readFromJLX(InputStream is, String version) throws IOException {
    super.readFromJLX(is, version);

    _order = LxSaveUtils.readInt(is);
    LxSaveUtils.readEndOfPart(is);
  }

  public void saveAsJLX(OutputStream os) throws IOException {
    super.saveAsJLX(os);

    LxSaveUtils.writeInt(os, _order);
    LxSaveUtils.writeEndOfPart(os);
  }

  public static void createInteractively(LxAbstractView view) {
    LxAbstractRectangle.createInteractively(LxCircularLayout.class, view);
  }

  public int run() {
    LxComponent[] components;
    int index, count;
    double angle, x, y, width, height, dangle;

    if (_order == LIST_ORDER) {
      components = getComponents();
    } else {
      components = getOptimalOrder();
    }
    count = components.length;
    if (count == 0) {
      return 0;
    }

    x = getCenterX();
    y = getCenterY();
    if (count == 1) {
      components[0].setCenter(x, y);
      if (getPropagate()) propagate();
      return 0;
    } else {
      // Half the width and height are the semi-axes, and slot 0 is at angle 0 on the right. For
      // count 4 the centers go to (x+w, y), (x, y-h), (x-w, y) and (x, y+h).
      width = 0.5 * getWidth();
      height = 0.5 * getHeight();

      angle = 0.0;
      dangle = 2.0 * Math.PI / components.length;

      for (index = 0 ; index < count; ++index) {
	components[index].setCenter(x + width * Math.cos(angle),
				    y - height * Math.sin(angle));
	angle += dangle;
      }

      if (getPropagate()) propagate();
      return 0;
    }
  }

  /**
   * This method returns an ordered array of components on the
   * circle, in an order minimizing the total length of links if
   * more than 3 components are involved.
   * This ordered array is suitable for run method.
   */
  public LxComponent[] getOptimalOrder() {
    LxComponent[] components = getComponents();
    int count = components.length;
    // With three or fewer nodes every order is a rotation or a reflection of the same triangle, so
    // link lengths cannot change; the identity permutation is recorded so later calls have a seed.
    if (count <= 3) {
      if (_permutation == null || _permutation.length != count) {
	_permutation = new int[count];
      }
      for (int index = 0 ; index < count ; ++index) {
	_permutation[index] = index;
      }
      _orderedComponents = getComponents();

      return components;
    }

    double angle;
    LxComponent[] boundComponents;
    int index;
    LxComponent component;
    Integer value;
    int index2;
    LxAbstractLink link;
    int i, j, k, l;
    double chords[];

    Hashtable componentTable = getComponentTable();

    // Build the initial permutation (with previous positions if available).
    if (_permutation == null) {
      int d = count-1;
      _permutation = new int[count];
      if (_orderedComponents == null) {
	for (i = 0 ; i < count ; ++i) {
	  _permutation[i] = i;
	}
      } else {
	for (i = 0 ; i < count ; ++i) {
	  _permutation[i] = -1;
	}
	for (i = _orderedComponents.length-1 ; i >= 0 ; --i) {
	  value = (Integer)componentTable.get(_orderedComponents[i]);
	  if (value != null) {
	    _permutation[value.intValue()] = d--;
	  }
	}
	for (i = count-1 ; i >= 0 ; --i) {
	  if (_permutation[i] == -1) {
	    _permutation[i] = d--;
	  }
	}
      }
    }

    if (_orderedComponents == null || _orderedComponents.length != count) {
      _orderedComponents = new LxComponent[count];
    }

    // Entry count+d holds sin(pi*|d|/count), which is proportional to the chord between slots d
    // apart. The doubled table keeps count+d in range for any d from -(count-1) to count-1. For
    // count 6, neighbours score 0.5 and opposite slots score 1.
    chords = new double[count*2];
    angle = 0.0;
    double dangle = 2.0 * Math.PI / count;
    for (index = 0 ; index < count ; ++index) {
      chords[index] = Math.sin(0.5 * angle);
      chords[index+count] = chords[index];
      angle += dangle;
    }

    // This is a symmetric adjacency matrix built from every link in the graph of the first
    // component. A link is only counted when both of its ends are components of this layout.
    boolean[][] linked = new boolean[count][count];
    for (boundComponents = components[0].getGraph().getComponents(), i = boundComponents.length-1 ;
         i >= 0 ; --i) {
      component = boundComponents[i];
      if (component instanceof LxAbstractLink) {
	link = (LxAbstractLink)component;
	Integer i1 = (Integer)componentTable.get(link.getHandle1().getComponent());
	if (i1 != null) {
	  Integer i2 = (Integer)componentTable.get(link.getHandle2().getComponent());
	  if (i2 != null) {
	    linked[i1.intValue()][i2.intValue()] = true;
	    linked[i2.intValue()][i1.intValue()] = true;
	  }
	}
      }
    }

    double[] lengths = new double[count];
    double[] newLengths = new double[count];
    int[] newPermutation = new int[count];
    int[] reducedPermutation = new int[count];
    // lengths[i] is the summed chord of all links touching component i, so the sum over all i is
    // twice the total link length.
    for (i = 0 ; i < count ; ++i) {
      for (j = 0 ; j < i ; ++j) {
	if (linked[i][j]) {
	  double chord = chords[count+_permutation[i]-_permutation[j]];
	  lengths[i] += chord;
	  lengths[j] += chord;
	}
      }
    }

    // The loop does a first-improvement local search. Any accepted move lowers the total by at
    // least 1e-6, so it ends after finitely many moves.
    boolean changed = true;
    while (changed) {
      changed = false;
      // Try swapping the positions of two components
      for (i = 0 ; i < count ; ++i) {
	for (j = 0 ; j < i ; ++j) {
	  // The positions of i and j are swapped in place, and only the link lengths touching i and j
	  // are recomputed. A link between i and j keeps its chord and appears equally on both sides
	  // of the comparison.
	  double nlength1 = 0;
	  double nlength2 = 0;
	  int position1 = _permutation[j];
	  int position2 = _permutation[i];
	  _permutation[i] = position1;
	  _permutation[j] = position2;
	  for (k = 0 ; k < count ; ++k) {
	    index2 = _permutation[k]+count;
	    if (linked[i][k]) {
	      nlength1 += chords[index2-position1];
	    }
	    if (linked[j][k]) {
	      nlength2 += chords[index2-position2];
	    }
	  }
	  if (nlength1+nlength2+1e-6 < lengths[i]+lengths[j]) {
	    changed = true;
	    // A neighbour linked to just one of i and j has its length moved from the old slot's chord
	    // to the new one. A neighbour linked to both keeps the same sum.
	    for (k = 0 ; k < count ; ++k) {
	      if (k == i) {
		lengths[k] = nlength1;
	      } else {
		if (k == j) {
		  lengths[k] = nlength2;
		} else {
		  index2 = _permutation[k]+count;
		  if (linked[i][k]) {
		    if (!linked[j][k]) {
		      lengths[k] += chords[index2-position1]-chords[index2-position2];
		    }
		  } else {
		    if (linked[j][k]) {
		      lengths[k] += chords[index2-position2]-chords[index2-position1];
		    }
		  }
		}
	      }
	    }
	    // After one accepted swap, the scan restarts from the beginning of the while loop.
	    break;
	  } else {
	    _permutation[i] = position2;
	    _permutation[j] = position1;
	  }
	}
	if (changed) {
	  break;
	}
      }
      // Shifting is only tried when no swap improves, and only for more than four components. It
      // removes one item and reinserts it at another slot, with every slot between moving by one.
      if (!changed && count > 4) {
	double totallength = 0;

	for (i = 0 ; i < count ; ++i) {
	  totallength += lengths[i];
	}
	for (i = 0 ; i < count ; ++i) {
	  // i is the item to shift
	  int oldindex = _permutation[i];
	  for (j = 0 ; j < count ; ++j) {
	    k = _permutation[j];
	    // This removes the item's position and closes the gap, giving positions 0..count-2 for the
	    // others. The loop below then opens a gap at j.
	    reducedPermutation[j] = k < oldindex ? k : k-1;
	  }
	  for (j = 0 ; j < count ; ++j) {
	    // j is the position to shift to
	    if (oldindex == j || oldindex == j+1 || oldindex == j-1) {
	      continue;
	    }
	    // Slots at or above j move up by one to open the gap. Example: count 5, identity order,
	    // item 0 moved to j=3 gives slots 1, 2, 3, 0, 4.
	    for (k = 0 ; k < count ; ++k) {
	      index2 = reducedPermutation[k];
	      newPermutation[k] = index2 < j ? index2 : index2+1;
	      newLengths[k] = 0.0;
	    }
	    newPermutation[i] = j;
	    for (k = 0 ; k < count ; ++k) {
	      for (l = 0 ; l < k ; ++l) {
		if (linked[k][l]) {
		  double chord = chords[count+newPermutation[k]-newPermutation[l]];
		  newLengths[k] += chord;
		  newLengths[l] += chord;
		}
	      }
	    }
	    double nlength = 0.0;
	    for (k = 0 ; k < count ; ++k) {
	      nlength += newLengths[k];
	    }
	    // The move is accepted when the new doubled total is at least 1e-6 below the current one.
	    // Accepted arrays are swapped with the scratch buffers rather than copied.
	    if (!(totallength < nlength+1e-6)) {
	      int[] tmp = _permutation;
	      _permutation = newPermutation;
	      newPermutation = tmp;

	      double[] tmp2 = lengths;
	      lengths = newLengths;
	      newLengths = tmp2;

	      changed = true;
	      break;
	    }
	  }
	  if (changed) {
	    break;
	  }
	}
      }
    }

    // The permutation is inverted into slot order, then the result is written back over the array
    // from getComponents(), so index k is slot k on the circle.
    for (i = count-1 ; i >= 0 ; --i) {
      _orderedComponents[_permutation[i]] = components[i];
    }
    for (i = count-1 ; i >= 0 ; --i) {
      components[i] = _orderedComponents[i];
    }
    return components;
  }

  public int getOrder() {
    return _order;
  }
  public void setOrder(int value) {
    _order = value;
  }

  /**
   * Maps each component to its index in getComponents(). The map is cached until the listener
   * clears it, so it must be rebuilt after any structural change.
   */
  private final Hashtable getComponentTable() {
    if (_componentTable == null) {
      LxComponent[] components = getComponents();
      _componentTable = new Hashtable();
      for (int i = components.length-1 ; i >= 0 ; --i) {
	_componentTable.put(components[i], new Integer(i));
      }
    }
    return _componentTable;
  }

  protected SettingsDialog createSettingsDialog()
  {
    SettingsDialog dialog = super.createSettingsDialog();
    dialog.setTitle(Resources.get(DIALOG_TITLE, "Circular layout settings")); //NOI18N

    JPanel myPanel = new JPanel();
    myPanel.setBorder(SettingsDialog.stdHalfBorder);
    GridBagLayout grid = new GridBagLayout();
    myPanel.setLayout(grid);

    GridBagConstraints c = new GridBagConstraints();
    Object[] orderOptions = { Resources.get(DIALOG_LIST_ORDER_LABEL, "List"), //NOI18N
                              "Optimal"}; //NOI18N
    JLabel orderLabel = new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Node order")); //NOI18N
    final JComboBox orderCombo = new JComboBox(orderOptions);
    // Combo indices 0 and 1 stand for LIST_ORDER and OPTIMAL_LINK_ORDER, so the selection index is
    // used directly as the order value. JComboBox rejects indices outside -1 to 1.
    orderCombo.setSelectedIndex(getOrder());

    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = 1;
    grid.setConstraints(orderLabel, c);
    myPanel.add(orderLabel);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    grid.setConstraints(orderCombo, c);
    myPanel.add(orderCombo);

    Container mainPanel = dialog.getMainPanel();
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(myPanel);
    mainPanel.add(Box.createVerticalGlue());
    
    // The order is only changed when the dialog is applied; picking a combo entry alone does not
    // change it.
    dialog.addApplyListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  setOrder(orderCombo.getSelectedIndex());
	}
      });
    dialog.pack();
    return dialog;
  }

}
