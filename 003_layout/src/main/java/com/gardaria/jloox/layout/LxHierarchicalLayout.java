/*
 * Arranges the components of this layout manager as a layered tree, using the Graph and
 * Hierarchical classes of the hierarchical package. The settings (direction, spacings, alignment,
 * root choice, path straightening) live in fields that the settings dialog's apply listener writes
 * and that saveAsJLX and readFromJLX persist in the same order. run() picks a root, gathers the
 * links whose two ends are both laid out here, and passes them to Graph.initAlgorithm. It then
 * lets Hierarchical.compute place the nodes and calls Graph.adjustObjects to move the components
 * into this layout's bounds.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.layout.hierarchical.Graph;
import com.gardaria.jloox.layout.hierarchical.Hierarchical;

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
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A graph hierarchical layout
 */

public class LxHierarchicalLayout extends LxLayoutManager {

	static final String CLASS_NAME = "LxHierarchicalLayout";

	/**
	 * Resource keys for the settings dialog, each made by appending a suffix to ACTION and looked
	 * up through Resources.get together with an English default text.
	 */
	private static final String ACTION                                ="hierarchical-settings-dialog";
	private static final String DIALOG_TITLE                          =ACTION+"Title";
	private static final String DIALOG_TOP_TO_BOTTOM_DIRECTION_LABEL  =ACTION+"TopToBottomDirectionLabel";
	private static final String DIALOG_BOTTOM_TO_TOP_DIRECTION_LABEL  =ACTION+"BottomToTopDirectionLabel";
	private static final String DIALOG_LEFT_TO_RIGHT_DIRECTION_LABEL  =ACTION+"LeftToRightDirectionLabel";
	private static final String DIALOG_RIGHT_TO_LEFT_DIRECTION_LABEL  =ACTION+"RightToLeftDirectionLabel";	
    private static final String DIALOG_UPPER_LEFT_CORNER_ALIGNMENT_LABEL =ACTION+"UpperLeftCornerAlignmentLabel";
    private static final String DIALOG_CENTER_ALIGNMENT_LABEL =ACTION+"CenterAlignmentLabel";

    private static final String DIALOG_ROOT_SELECTION_LABEL = ACTION+"RootSelectionLabel";
    private static final String DIALOG_SELECTED_COMPONENT_AS_ROOT_LABEL = ACTION+"SelectedComponentAsRootLabel";

	
	private static final String DIALOG_VERTICAL_SPACING_LABEL         =ACTION+"VerticalSpacingLabel";
	private static final String DIALOG_DIRECTION_LABEL                =ACTION+"DirectionLabel";
	private static final String DIALOG_ALIGNMENT_LABEL                =ACTION+"AlignmentLabel";
	private static final String DIALOG_HORIZONTAL_SPACING_LABEL       =ACTION+"HorizontalSpacingLabel";
	private static final String DIALOG_STRAIGHTEN_PATHS_LABEL         =ACTION+"StraightenPathsLabel";

	/**
	 * Alignment codes, passed unchanged to Graph.adjustObjects at the end of run().
	 */
	public static final int UPPER_LEFT_CORNER_ALIGNMENT           = 0;
	public static final int CENTER_ALIGNMENT                      = 1;

        /**
         * Direction codes, given to the Graph constructor; the two horizontal ones also make run()
         * swap the vertical and horizontal spacings.
         */
        public static final int TOP_TO_BOTTOM = 0;
        public static final int BOTTOM_TO_TOP = 1;
        public static final int LEFT_TO_RIGHT = 2;
        public static final int RIGHT_TO_LEFT = 3;


    /**
     * Nonzero results of run(); run() returns 0 both on success and when it stops early on an
     * empty layout or a bad root selection.
     */
    public static final int ERROR_GRAPH_CONTAINS_CYCLES           = 1;
    public static final int ERROR_ONLY_ONE_NODE                   = 2;
    	
	/**
	 * Spacings in layout units; the dialog truncates entered values to whole numbers before
	 * storing them.
	 */
	private double _verticalSpacing                               = 10.0;
    private double _horizontalSpacing                             = 10.0;
    private int _direction                                        = TOP_TO_BOTTOM;
    private int _alignment                                        = UPPER_LEFT_CORNER_ALIGNMENT;
    /**
     * When true, run() uses the single selected component as root instead of searching for one.
     */
    private boolean _rootSelected                                 = false;
    /**
     * Root used by the next run; it is not written to the JLX stream and run() resets it to null
     * after reaching adjustObjects, so a later run chooses again.
     */
    private LxComponent _root                                     = null;
    private boolean _straightenPaths                              = false;
    
    
    
	/**
	 * Constructs a new hierarchical layout
	 */
	public LxHierarchicalLayout() {
        super();
	}

	/**
	 * Constructs a new hierarchical layout
	 * 
	 * @param c container
	 */
	public LxHierarchicalLayout(LxContainer c) {
		super(c);
	}

	/**
	 * Constructs a new hierarchical layout
	 * 
	 * @param r rectangle
	 */
	public LxHierarchicalLayout(Rectangle2D r) {
		super(r);
	}

	/**
	 * Constructs a new hierarchical layout
	 * 
	 * @param c container
	 * @param r rectangle
	 */
	public LxHierarchicalLayout(LxContainer c, Rectangle2D r) {
		super(c, r);
	}

    
     /**
      * Reads from a JLX stream
      *
      * @param in data stream input
      * @exception IOException if failed
      * @see #saveAsJLX
      */
     public void readFromJLX(InputStream in, String jloox) throws IOException {
        // Reads fields in exactly the order saveAsJLX writes them: direction, vertical spacing,
        // horizontal spacing, alignment, root-selected flag, straighten flag, then the end-of-part
        // marker.
        super.readFromJLX(in, jloox);

        _direction = LxSaveUtils.readInt(in);
        _verticalSpacing = LxSaveUtils.readDouble(in);
        _horizontalSpacing = LxSaveUtils.readDouble(in);        
        _alignment = LxSaveUtils.readInt(in);
        _rootSelected = LxSaveUtils.readBoolean(in);
        _straightenPaths = LxSaveUtils.readBoolean(in);

        LxSaveUtils.readEndOfPart(in);
     }

     /**
      * Saves in a JLX stream
      *
      * @param out data stream output
      * @exception IOException if failed
      * @see #readFromJLX
      */
     public void saveAsJLX(OutputStream out) throws IOException {
        // The base class data is written first, so the fields here follow it in the stream,
        // matching readFromJLX.
        super.saveAsJLX(out);

        LxSaveUtils.writeInt(out, _direction) ;
        LxSaveUtils.writeDouble(out, _verticalSpacing);
        LxSaveUtils.writeDouble(out, _horizontalSpacing);        
        LxSaveUtils.writeInt(out, _alignment) ;
        LxSaveUtils.writeBoolean(out, _rootSelected) ;
        LxSaveUtils.writeBoolean(out, _straightenPaths) ;
        
        LxSaveUtils.writeEndOfPart(out);
     }
     
	/**
	 * Interactively creates a new hierarchical layout
	 *   
	 * @param view view in which the rectangle is created
	 */
	public static void createInteractively(LxAbstractView view) {
		// Delegates the interactive creation to the rectangle helper, passing this class so that
		// instances of this layout are created.
		LxAbstractRectangle.createInteractively(
        LxHierarchicalLayout.class,
        view);
	}

  	/**
  	 * Gets the hierarchical layout settings dialog
  	 *
  	 * @return a dialog prepared to be used with the hierarchical layout type
  	 */
  	protected SettingsDialog createSettingsDialog() {
    	// Starts from the base dialog and adds panels for direction, alignment, root selection,
    	// spacing and path straightening to its main panel.
    	SettingsDialog dlg = super.createSettingsDialog();

		dlg.setTitle(Resources.get(DIALOG_TITLE, 
			"Hierarchical layout settings"));

		JPanel spacingPanel=new JPanel();
		spacingPanel.setBorder(SettingsDialog.stdHalfBorder);
		GridBagLayout grid = new GridBagLayout();
      	GridBagConstraints cst = new GridBagConstraints();
		cst.insets = SettingsDialog.stdInsets;

		JLabel verticalLabel=new JLabel(" "+Resources.get(DIALOG_VERTICAL_SPACING_LABEL, "Vertical spacing"));
		JLabel horizontalLabel=new JLabel(" "+Resources.get(DIALOG_HORIZONTAL_SPACING_LABEL, "Horizontal spacing"));

		JPanel dirPanel = new JPanel(new BorderLayout());
		JPanel dirButtons=new JPanel();
		dirButtons.setLayout(new BoxLayout(dirButtons,BoxLayout.Y_AXIS));
        dirPanel.setBorder(SettingsDialog.stdBorder);
        dirPanel.add("North",new JLabel(" "+Resources.get(
			DIALOG_DIRECTION_LABEL, 
			"Layout direction")));
        dirPanel.add("Center",dirButtons);
        dirPanel.add("West",Box.createHorizontalStrut(20));

		ButtonGroup dirGroup=new ButtonGroup();
		// Each radio button starts selected only when the current direction equals its code; a
		// direction outside the four codes leaves none of them selected.
		final JRadioButton regularDirection= 
			new JRadioButton(" "+Resources.get(
				DIALOG_TOP_TO_BOTTOM_DIRECTION_LABEL,
				"Top to bottom"),
				_direction==TOP_TO_BOTTOM);

		final JRadioButton bottomToTopDirection= 
			new JRadioButton(" "+Resources.get(
				DIALOG_BOTTOM_TO_TOP_DIRECTION_LABEL,
				"Bottom to top"),
				_direction==BOTTOM_TO_TOP);

		final JRadioButton leftToRightDirection= 
			new JRadioButton(" "+Resources.get(
				DIALOG_LEFT_TO_RIGHT_DIRECTION_LABEL,
				"Left to right"),
				_direction==LEFT_TO_RIGHT);
				
		final JRadioButton rightToLeftDirection= 
			new JRadioButton(" "+Resources.get(
				DIALOG_RIGHT_TO_LEFT_DIRECTION_LABEL,
				"Right to left"),
				_direction==RIGHT_TO_LEFT);
				
		dirGroup.add(regularDirection); 
		dirGroup.add(bottomToTopDirection);
		dirGroup.add(leftToRightDirection);
		dirGroup.add(rightToLeftDirection);
		dirButtons.add(regularDirection); 
		dirButtons.add(bottomToTopDirection);
		dirButtons.add(leftToRightDirection);
		dirButtons.add(rightToLeftDirection);

		JPanel alignmentPanel = new JPanel(new BorderLayout());
		JPanel alignmentButtons=new JPanel();
		alignmentButtons.setLayout(new BoxLayout(alignmentButtons,BoxLayout.Y_AXIS));
        alignmentPanel.setBorder(SettingsDialog.stdBorder);
        alignmentPanel.add("North",new JLabel(Resources.get(
			DIALOG_ALIGNMENT_LABEL, 
			"Layout alignment")));
        alignmentPanel.add("Center",alignmentButtons);
        alignmentPanel.add("West",Box.createHorizontalStrut(20));

		ButtonGroup alignmentGroup=new ButtonGroup();
		// The alignment buttons are preselected the same way, from getAlignment().
		final JRadioButton upperLeftCornerAlignment= 
			new JRadioButton(" "+Resources.get(
				DIALOG_UPPER_LEFT_CORNER_ALIGNMENT_LABEL,
				"Upper left corner"),
				getAlignment()==UPPER_LEFT_CORNER_ALIGNMENT);

		final JRadioButton centerAlignment= 
			new JRadioButton(" "+Resources.get(
				DIALOG_CENTER_ALIGNMENT_LABEL,
				"Center"),
				getAlignment()==CENTER_ALIGNMENT);

		alignmentGroup.add(upperLeftCornerAlignment); 
		alignmentGroup.add(centerAlignment);
		alignmentButtons.add(upperLeftCornerAlignment); 
		alignmentButtons.add(centerAlignment);		
		
		final JCheckBox selectedRoot = new JCheckBox(" "+Resources.get(
				DIALOG_SELECTED_COMPONENT_AS_ROOT_LABEL,
				"Selected component as root"),
				isRootSelected());
						
		JPanel rootSelectionPanel = new JPanel(new BorderLayout());
        rootSelectionPanel.setBorder(SettingsDialog.stdBorder);
        rootSelectionPanel.add("North",new JLabel(" "+Resources.get(
			DIALOG_ROOT_SELECTION_LABEL, 
			"Root selection")));
      	rootSelectionPanel.add("West",Box.createHorizontalStrut(20));
        rootSelectionPanel.add("Center",selectedRoot);
        
        
		// The spacing fields start with the current field values and are read back only when the
		// dialog is applied.
		final SettingsDialog.JDoubleField verticalField = 
			new SettingsDialog.JDoubleField(dlg,_verticalSpacing);
  		final SettingsDialog.JDoubleField horizontalField = 
			new SettingsDialog.JDoubleField(dlg,_horizontalSpacing);

		spacingPanel.setLayout(grid);
		spacingPanel.setBorder(SettingsDialog.stdHalfBorder);
	        
      	// One GridBagConstraints object is reused, so anchor and gridwidth are reset before every
      	// component: the label takes one cell anchored east and the field ends the row with
      	// REMAINDER.
      	cst.anchor = GridBagConstraints.EAST;
      	cst.gridwidth = 1;	    
      	grid.setConstraints(verticalLabel, cst);
     	spacingPanel.add(verticalLabel);
      	cst.gridwidth = GridBagConstraints.REMAINDER;
      	cst.anchor = GridBagConstraints.CENTER;
      	grid.setConstraints(verticalField, cst);
      	spacingPanel.add(verticalField);
 
      	cst.anchor = GridBagConstraints.EAST;
      	cst.gridwidth = 1;	    
      	grid.setConstraints(horizontalLabel, cst);
     	spacingPanel.add(horizontalLabel);
      	cst.gridwidth = GridBagConstraints.REMAINDER;
      	cst.anchor = GridBagConstraints.CENTER;
      	grid.setConstraints(horizontalField, cst);
      	spacingPanel.add(horizontalField);

		JPanel linksPanel = new JPanel(new BorderLayout());
        linksPanel.setBorder(SettingsDialog.stdBorder);
		final JCheckBox straightenLinks = new JCheckBox(" "+Resources.get(
				DIALOG_STRAIGHTEN_PATHS_LABEL,
				"Straighten paths"),
				getStraightenPaths());
      	linksPanel.add("West",Box.createHorizontalStrut(20));
        linksPanel.add("Center",straightenLinks);

		// Panels are stacked on the main panel with vertical glue between them so extra height is
		// spread out.
		Container mp = dlg.getMainPanel();
      	mp.add(Box.createVerticalGlue());
      	mp.add(dirPanel);
      	mp.add(Box.createVerticalGlue());
      	mp.add(alignmentPanel);
      	mp.add(Box.createVerticalGlue());      	
      	mp.add(rootSelectionPanel);
      	mp.add(Box.createVerticalGlue());
      	mp.add(spacingPanel);
      	mp.add(Box.createVerticalGlue());
      	mp.add(linksPanel);
      	mp.add(Box.createVerticalGlue());

		// On apply, copies the widget states into the fields; since each button group holds one
		// selection, at most one setDirection and one setAlignment call takes effect.
		dlg.addApplyListener(new ActionListener() {
           public void actionPerformed(ActionEvent e)  {
           	if (regularDirection.isSelected()) 
           		setDirection(TOP_TO_BOTTOM);
           	if (bottomToTopDirection.isSelected()) 
           		setDirection(BOTTOM_TO_TOP);
           	if (leftToRightDirection.isSelected()) 
           		setDirection(LEFT_TO_RIGHT);
           	if (rightToLeftDirection.isSelected()) 
           		setDirection(RIGHT_TO_LEFT);
           	
           	setRootSelected(selectedRoot.isSelected());
           	
           	if (upperLeftCornerAlignment.isSelected()) 
           		setAlignment(UPPER_LEFT_CORNER_ALIGNMENT);
           	if (centerAlignment.isSelected()) 
           		setAlignment(CENTER_ALIGNMENT);
           	
           	setStraightenPaths(straightenLinks.isSelected());
           	
           	// The horizontal spacing is read first, and a NaN value returns before the vertical
           	// spacing is read, so neither spacing changes; the casts truncate, turning 12.7 into
           	// 12.
           	double h = horizontalField.getValue();
            if (Double.isNaN(h)) 
                return;
	        setHorizontalSpacing((int) h);
            
            double v = verticalField.getValue();
            if (Double.isNaN(v)) 
                return;
	        setVerticalSpacing((int) v);
        }
      	});
		// Sizes the dialog to its added panels before it is returned.
		dlg.pack();
    	return dlg;
  	}

  	/**
  	 * Runs the layout
  	 */
  	public int run() {
  		// With no components there is nothing to lay out, so the run ends with 0.
  		LxComponent [] components = getComponents();
  		if (components.length==0) return 0;
  		// Null when there are fewer than two components; see getLinks.
  		LxAbstractLink [] links = getLinks();
  		
  		// Collection shared between Graph.initAlgorithm and Graph.adjustObjects within one run.
  		Vector leafs = new Vector();
  		// The first component's graph supplies the selection used for root selection.
  		LxAbstractGraph g = components[0].getGraph();
  		
  		// Exactly one selected object is required; it must not be a link and must belong to this
  		// layout (getComponentIndex not -1). Otherwise an error dialog is shown and run returns 0
  		// without laying out.
  		if (isRootSelected()) {
	        Object[] selectedObjects = g.getSelectedObjects();
	        if (selectedObjects.length != 1) {
	        	if (selectedObjects.length == 0) {
	        		JOptionPane.showMessageDialog(null, "No component selected", "Error",
					    JOptionPane.ERROR_MESSAGE);	
	        	} else {
	        		JOptionPane.showMessageDialog(null, "Too many components selected. Please select only one", "Error",
					    JOptionPane.ERROR_MESSAGE);	
	        	}
	        	return 0;
	        }
	        LxComponent root = (LxComponent)selectedObjects[0];
	        if (root instanceof LxAbstractLink || getComponentIndex(root) == -1) {
	        	JOptionPane.showMessageDialog(null, "No component selected", "Error",
				    JOptionPane.ERROR_MESSAGE);	
	        	return 0;
	        }
	        setRoot(root);
  		} else if (_root == null) {
  			// the first component that is not the target of any link becomes the root
  			Vector nodes = new Vector();
  			// A component is removed from the candidates once for each link that targets it; for
  			// example with components A, B, C and links A to B and B to C, only A remains and
  			// becomes root.
  			for (int i = 0; i < components.length ; i++) 
  				nodes.add(components[i]);
  				
  			if (links != null)
  				for (int i = 0; i < links.length ; i++) 
  					nodes.remove(links[i].getHandle2().getComponent());
  			
  			// If every component is the target of a link, no candidate remains and _root stays
  			// null.
  			Object[] roots = nodes.toArray();
  			if (roots.length > 0)
  				setRoot((LxComponent)roots[0]);
  		}
	        
	          // The Graph receives the direction and the straighten flag; the spacings go to
	          // Hierarchical instead.
	          Graph graph = new Graph(_direction,_straightenPaths);
	          Hierarchical hierarchical = new Hierarchical();
	          // For left-to-right and right-to-left layouts the vertical spacing is passed as
	          // horizontal spacing and the reverse, since the layers then run sideways.
	          if (_direction == TOP_TO_BOTTOM || _direction == BOTTOM_TO_TOP) {
	          	hierarchical.setVSpacing(getVerticalSpacing());
	          	hierarchical.setHSpacing(getHorizontalSpacing());
	          } else {
	          	hierarchical.setHSpacing(getVerticalSpacing());
	          	hierarchical.setVSpacing(getHorizontalSpacing());
	          }
	          
	          graph.initAlgorithm(components, links, leafs, _root);
	          // compute returns null on success; otherwise its message is matched by its ending to
	          // choose an error code.
	          String err = hierarchical.compute(graph);
	          if (err != null) {
            // Every error message is also printed to standard output before it is matched.
            System.out.println(err);
            if (err.endsWith("contains cycles.")) {
          		JOptionPane.showMessageDialog(null,
          		       "Graph contains cycles. Please use the root selected option to define a root component",
          		       "Error", 
          		       JOptionPane.ERROR_MESSAGE);
          		return ERROR_GRAPH_CONTAINS_CYCLES;
            }
            // The two-node error returns quietly without a dialog; any other message falls through
            // and the objects are still adjusted.
            if (err.endsWith("two nodes.")) {
				return ERROR_ONLY_ONE_NODE;
            }
          }
          	// Each spacing is increased by 5 for adjustObjects, so the default 10 becomes 15.
          	graph.adjustObjects(getBounds2D(),
          		_alignment,
          		getHorizontalSpacing()+5,
          		getVerticalSpacing()+5,
          		leafs); 
          	// Propagation runs only when the base class flag returned by getPropagate() is set.
          	if (getPropagate()) propagate();
          	// Clears the root so that, with root selection off, the next run searches for a new
          	// one.
          	setRoot(null); 
          	return 0;
  	}

    /**
     * Returns the links of the graph whose both ends are laid out components,
     * or null if there are fewer than two components.
     */
    private LxAbstractLink[] getLinks()
    {
	// Keeps only the links of the whole graph whose two handles both sit on components of this
	// layout.
	Vector links = new Vector();
	LxComponent [] components = getComponents();
	if (components.length < 2) return null;
    LxComponent [] globalComponents = 
    	components[0].getGraph().getComponents();
    // The HashMap acts as a set: components are stored as keys with null values and only
    // containsKey is used.
    HashMap componentSet = new HashMap();
	
    for (int i = 0; i < components.length; i++) 
    	componentSet.put(components[i], null);

	for (int i = 0; i < globalComponents.length; i++)
	    if (globalComponents[i] instanceof LxAbstractLink)
		{
		    LxHandle handle1 = ((LxAbstractLink)globalComponents[i]).getHandle1();
		    LxHandle handle2 = ((LxAbstractLink)globalComponents[i]).getHandle2();
		    if (componentSet.containsKey(handle1.getComponent()) &&
		    	componentSet.containsKey(handle2.getComponent()))
			    		links.add(globalComponents[i]);
		}
	// Copies the collected links into a typed array in the order they appear in the graph.
	LxAbstractLink [] results = 
		new LxAbstractLink [links.size()];
	for (int i = 0;i < results.length;i++) 
		results[i] = (LxAbstractLink)links.elementAt(i);
	return results;
   }
	
	
	public int getDirection() {
		return _direction;
	}
	
	public void setRootSelected(boolean isRootSelected) {
		this._rootSelected = isRootSelected;
	}

	public boolean isRootSelected() {
		return _rootSelected;
	}
	
	/**
	 * No range check: any int is stored and reaches the Graph constructor on the next run.
	 */
	public void setDirection(int direction) {
		this._direction = direction;
	}	

	public double getVerticalSpacing() {
		return _verticalSpacing;
	}

	public void setVerticalSpacing(double verticalSpacing) {
		this._verticalSpacing = verticalSpacing;
	}

	public double getHorizontalSpacing() {
		return _horizontalSpacing;
	}

	public void setHorizontalSpacing(double horizontalSpacing) {
		this._horizontalSpacing = horizontalSpacing;
	}
	
	/**
	 * run() reads this only when root selection is off and clears it again after laying out.
	 */
	public void setRoot(LxComponent root) {
		this._root = root;
	}
	
	public int getAlignment() { return _alignment; }
	public void setAlignment(int alignment) { this._alignment = alignment; }
	
	public boolean getStraightenPaths() { return _straightenPaths; }
	public void setStraightenPaths(boolean straightenPaths) { this._straightenPaths = straightenPaths; }
}
