/*
 * Edits graphic attributes: line color, fill paint, line thickness, dashes, arrow heads and
 * transparency. Each attribute lives in an inner part object that owns a small bordered Swing
 * panel and the current value, and the getters here read straight from those parts. The public
 * setters wrap each part's setter in an increment and decrement of a shared counter, and the
 * widget listeners ignore events while it is nonzero, so only user edits reach the registered
 * LxAttributesListener objects through AttListeners. The fill paint is not stored as given: Fills
 * rebuilds it from the fill code, colors, pattern index, image URL or gradient info, calling back
 * into _createPaint.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LxAttributesPanel extends JPanel implements LxConstants {
		
		/**
		 * Zero insets for the color buttons, so each button is hardly larger than its 24 by 16
		 * icon.
		 */
		private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);
		
	// I18N
		
	static final String PANEL = "attributes-panel";
	/**
	 * Resource keys; each use passes the key to Resources.get together with an English text to
	 * show when the key gives nothing.
	 */
	static final String PANEL_TITLE = "attributes-panelTitle";
	static final String PANEL_CLOSE_STR = "attributes-panelCloseLabel";
	static final String PANEL_CLOSE_TIP = "attributes-panelCloseTooltip";
	static final String PANEL_APPLY_STR = "attributes-panelApplyLabel";
	static final String PANEL_APPLY_TIP = "attributes-panelApplyTooltip";
	static final String PANEL_LINE_COLOR_TIP = "attributes-panelLineColorLabel";
	static final String PANEL_FILL_COLOR_TIP = "attributes-panelFillColorLabel";
	static final String PANEL_TRANSPARENCY_TIP = "attributes-panelTransparencyTooltip";
	
	// I18N: dashes
	
	static final String PANEL_SOLID_TIP = "attributes-panelSolidTooltip";
	static final String PANEL_DASHED_TIP = "attributes-panelDashedTooltip";
	
	// I18N: fills
	
	static final String PANEL_HATCH_FILL_TIP = "attributes-panelHatchFillTooltip";
	static final String PANEL_NO_FILL_TIP = "attributes-panelNoFillTooltip";
	static final String PANEL_LINE_FILL_TIP = "attributes-panelLineFillTooltip";
	static final String PANEL_FILL_FILL_TIP = "attributes-panelFillFillTooltip";
	static final String PANEL_GRADIENT_FILL_TIP = "attributes-panelGradientFillTooltip";
	static final String PANEL_BITMAP_FILL_TIP = "attributes-panelBitmapFillTooltip";
	
	// I18N: thickness
	
	static final String PANEL_THICK_OF_TIP = "attributes-panelThicknessOfTooltip";
	static final String PANEL_NO_THICK_TIP = "attributes-panelNoThicknessTooltip";
	
	// I18N: transparency
	
	static final String PANEL_TRANSPARENCY2_TIP = "attributes-panelTransparency2Tooltip";
	
	// I18N: arrows
	
	static final String PANEL_NO_ARROW_TIP = "attributes-panelNoArrowTooltip";
	static final String PANEL_S_ARROW_TIP = "attributes-panelStartArrowTooltip";
	static final String PANEL_E_ARROW_TIP = "attributes-panelEndArrowTooltip";
	static final String PANEL_B_ARROW_TIP = "attributes-panelBothArrowsTooltip";
	static final String PANEL_FS_ARROW_TIP = "attributes-panelFilledStartArrowTooltip";
	static final String PANEL_FE_ARROW_TIP = "attributes-panelFilledEndArrowTooltip";
	static final String PANEL_FB_ARROW_TIP = "attributes-panelFilledBothArrowsTooltip";
	static final String PANEL_M_ARROW_TIP = "attributes-panelMiddleArrowTooltip";
	static final String PANEL_FM_ARROW_TIP = "attributes-panelFilledMiddleArrowTooltip";
	
	/**
	 * Key for the title of the color chooser that the color buttons open.
	 */
	static final String PANEL_EDIT_COLOR_TITLE = "attributes-panelEditColorTitle";
	
	// static
	
	private static final String KEY = "jlooxKey";

	// border
	
	private static final Border BORDER = new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2));
	
	// default colors
	
	private static final Color DEFAULT_FILL_COLOR = Color.white;
	/**
	 * Starting colors of Colors; the default gradient in Fills also runs from the fill color to
	 * the line color.
	 */
	private static final Color DEFAULT_LINE_COLOR = Color.black;
	
	// strokes
	
	private static final Stroke STROKE_1 = new BasicStroke(1.0F);
	/**
	 * STROKE_4 draws the sample line in the line color icon, and STROKE_1 is set back right after
	 * it.
	 */
	private static final Stroke STROKE_4 = new BasicStroke(4.0F);
	
	/**
	 * Nesting counter, not a flag: setStyle calls setPaint and the other setters, which each add
	 * and remove one, so a boolean would turn false when the first inner setter returns. Each
	 * widget listener returns early while it is nonzero.
	 */
	private int _programatically = 0;
	
	private boolean _first_time = true;
	
		/**
		 * Registered listeners; every part reaches it through its _panel reference to report user
		 * edits.
		 */
		private final AttListeners _lstnrs = new AttListeners(this);
		
		/**
		 * Field initializers run before the constructor body, so each part and its panel already
		 * exist when _createControlPanel adds them.
		 */
		private final Thickness _thickness = new Thickness(this);
		private final Dashes _dashes = new Dashes(this);
		private final Colors _colors = new Colors(this);
		private final Fills _fills = new Fills(this);
		private final Transparency _transparency = new Transparency(this);
		private final Arrows _arrows = new Arrows(this);
	
	/** Creates an LxAttributesPanel. */
	public LxAttributesPanel() {
		
		// Attribute controls in the center and the Close and Apply buttons below them.
		super(new BorderLayout());

		add(_createControlPanel(), BorderLayout.CENTER);
		add(_createButtonPanel(), BorderLayout.SOUTH);
		
		// Sizes the panel to its minimum size, not its preferred size.
		setSize(getMinimumSize());
		
	}
	
	/** Creates a dialog containing a new attributes panel. A null title
	 * is replaced by the default one. */
	public static JDialog createDialog(Component parent, String title) {

	// Each call builds a new panel; use the three-argument form to share one panel.
	return createDialog(parent, title, new LxAttributesPanel());	
		
	}
	
	/**
	 * The dialog's owner is the frame holding parent, found by JOptionPane; the dialog is not made
	 * modal here.
	 */
	public static JDialog createDialog(Component parent, String title, final LxAttributesPanel panel) {
		
		JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(parent),
																 title != null ? title : Resources.get(PANEL_TITLE, "Graphic attributes")) {
			
			// Packs and resizes on every show, so the dialog fits the panel each time it is opened
			// again.
			public void show() {
				
				pack();
				setSize(getMinimumSize());
				
				super.show();
				
			}
			
		};
		
		// The content pane of a JDialog uses BorderLayout, so the panel fills the dialog.
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		
		dialog.pack();
		dialog.setSize(dialog.getMinimumSize());
		
	return dialog;
	
	}
	
	/** Adds the specified listener to the list of listeners notified
	 * each time attributes panel changes. */
	public void addAttributesListener(LxAttributesListener listener) {
	// Listeners are kept in a Vector; adding the same listener twice makes it notified twice.
	_lstnrs.add(listener);
	}
	
	/** Returns the code of the arrow buttons. */
	public int getLineArrow() { return _arrows.getLineArrow(); }
	
		/** Returns the current line color. */
		public Color getLineColor() { return _colors.getLineColor(); }

	/** Returns the line dashes. */
	public float[] getLineDashes() { return _dashes.getLineDashes(); }
	
		/** Returns the line thickness. */
		public float getLineThickness() { return _thickness.getLineThickness(); }
		
		/** Returns the fill paint. */
		public Paint getPaint() { return _fills.getPaint(); }
	
	/** Returns the style described by the panel. */
	public LxAbstractStyle getStyle() {
		
	// The arrow code is not put into the style; callers read it separately through getLineArrow.
	LxAbstractStyle style = new LxStyle();
	
		style.setLineColor(getLineColor());
		style.setLineDashes(getLineDashes());
		style.setLineThickness(getLineThickness());
		style.setPaint(getPaint());
		style.setTransparency(getTransparency());
		
	return style;
	
	}
	
	/** Returns the transparency. */
	public float getTransparency() { return _transparency.getTransparency(); }
	
	/** Removes the specified listener from the list of listeners notified
	 * each time attributes panel changes. */
	public void removeAttributesListener(LxAttributesListener listener) {
	_lstnrs.remove(listener);
	}
	
	/** Sets the line arrow. */
	public void setLineArrow(int arrow) {
	
		// The counter keeps the combo box listener in Arrows from firing an event for this change.
		_programatically++;
		
			_arrows.setLineArrow(arrow);

		_programatically--;

	}

		/** Sets the line color. */
		public void setLineColor(Color color) {
			
			_programatically++;

				_colors.setLineColor(color);

			_programatically--;

		}
	
	/** Sets the dashes. */
	public void setLineDashes(float[] dashes) {
			
		_programatically++;

			_dashes.setLineDashes(dashes);
		
		_programatically--;
	
	}
	
		/** Sets the thickness. */
		public void setLineThickness(float thickness) {
			
			_programatically++;

				_thickness.setLineThickness(thickness);
			
			_programatically--;
	
		}
		
		/** Sets the paint and updates the fill and color controls from it. */
		public void setPaint(Paint paint) {
			
			// Does not keep the paint object: the URL or gradient info is stored first, then the
			// colors, then setFill rebuilds the paint with _make. For a gradient paint, the info
			// is stored, setColors takes its first color as fill and its second as line, and _make
			// makes a new gradient paint from that info.
			_programatically++;
			
				int pattern = Lx.getFillPattern(paint);
				
				if(pattern == Lx.BITMAP_FILL && paint instanceof Lx.JLooxTexturePaint)
					_fills.setFillURL(((Lx.JLooxTexturePaint)paint)._image);
				
				else if(pattern == Lx.GRADIENT_FILL && (paint instanceof Lx.JLooxGradientPaint || paint instanceof Lx.JLooxRadialGradientPaint)) {
					
						if(paint instanceof Lx.JLooxGradientPaint)
							_fills.setGradientInfo(((Lx.JLooxGradientPaint)paint)._info);
						
						else if(paint instanceof Lx.JLooxRadialGradientPaint)
							_fills.setGradientInfo(((Lx.JLooxRadialGradientPaint)paint)._info);
					
					}
					
					// Must follow the gradient step, since setColors reads the gradient info that
					// step stored.
					_colors.setColors(paint, pattern);

				// Sets the fill code, rebuilds the paint and shows the code and pattern index in
				// the combo boxes.
				_fills.setFill(pattern);
			
			_programatically--;
	
		}
		
	/** Sets the style shown by the panel. */
	public void setStyle(LxAbstractStyle style) {

		// The paint is set first, so the style's line color then overwrites any line color taken
		// from a pattern paint.
		_programatically++;
			
			setPaint(style.getPaint());
			setLineColor(style.getLineColor());
			setLineDashes(style.getLineDashes());
			setLineThickness(style.getLineThickness());
			setTransparency(style.getTransparency());

		_programatically--;

	}

	/** Sets the panel according to the style of a component. */
	public void setStyle(LxComponent comp) {
		
		// Components that are not LxElement leave the panel unchanged; only LxArrowElement also
		// sets the arrow.
		_programatically++;

		if(comp instanceof LxElement) {		
		
			setStyle(((LxElement)comp).getStyle());
			
			if(comp instanceof LxArrowElement) 
				setLineArrow(((LxArrowElement)comp).getLineArrow());
			
		}
		
		_programatically--;
	
	}
		
		/** Sets the transparency. */
		public void setTransparency(float ratio) {

			_programatically++;
			
				_transparency.setTransparency(ratio);
			
			_programatically--;
	
		}
	
	/**
	 * Listeners get apply with code 240, then each attribute callback, then apply with code 241.
	 * All attributes are sent, changed or not.
	 */
	protected void onApply() {
	
		_lstnrs.fireApply(240);
		
		_lstnrs.fireLineColor();
		_lstnrs.fireLineDashes();
		_lstnrs.fireLineThickness();
		_lstnrs.firePaint();
		_lstnrs.fireTransparency();
		_lstnrs.fireLineArrows();
		
		_lstnrs.fireApply(241);
			
	}
	
	/**
	 * Hides the first Dialog or JInternalFrame above the panel; if there is none, nothing happens.
	 */
	protected void onClose() {
		
	Component comp = getParent();
		
		while(comp != null) {
			
				if(comp instanceof Dialog) {comp.setVisible(false); break;}
				else if(comp instanceof JInternalFrame) {comp.setVisible(false); break;}
			
			comp = comp.getParent();
		
		}
		
	}
	
// private

	/** Creates the button panel. */
	private final JPanel _createButtonPanel() {
		
	JPanel buttons = new JPanel();
		
		// Close only hides the enclosing window and leaves the panel's values as they are.
		JButton button = new JButton(Resources.get(PANEL_CLOSE_STR, "Close"));
		
			button.setToolTipText(Resources.get(PANEL_CLOSE_TIP, "Close dialog"));
			button.addActionListener(
				
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {onClose();}
				}
				
			);
		
		buttons.add(button);
		
		// Apply all sends every attribute through onApply.
		button = new JButton(Resources.get(PANEL_APPLY_STR, "Apply All"));
	
			button.setToolTipText(Resources.get(PANEL_APPLY_TIP, "Apply all attributes to selection"));
			button.addActionListener(
				
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {onApply();}
				}
				
			);
		
		buttons.add(button);
		
	return buttons;
	
	}
	
	/** Create the control panel. */
	private final JPanel _createControlPanel() {
		
		// Parts are laid out left to right in a fixed order, each followed by a 5 pixel gap, the
		// last one included.
		JPanel control = new JPanel();
		
			control.setLayout(new BoxLayout(control, BoxLayout.X_AXIS));
			
					Dimension strut = new Dimension(5, 1);
					
				control.add(_colors.getPanel());
				control.add(Box.createRigidArea(strut));
				control.add(_fills.getPanel());
				control.add(Box.createRigidArea(strut));
				control.add(_thickness.getPanel());
				control.add(Box.createRigidArea(strut));
				control.add(_dashes.getPanel());
				control.add(Box.createRigidArea(strut));
				control.add(_arrows.getPanel());
				control.add(Box.createRigidArea(strut));
				control.add(_transparency.getPanel());
				control.add(Box.createRigidArea(strut));
				
		return control;
		
	}

	/** Creates the paint according to the current chosen fill pattern. */
	private final void _createPaint() {
		
		// Gradient type 0 makes a linear paint and type 1 a radial one; any other type leaves the
		// previous paint.
		if(_fills._isGradient()) {
			
			if(_fills._getGradientInfo()._type == 0)
				_fills.setPaint(Lx._getGradientPaint(_fills._getGradientInfo()));
			
			else if(_fills._getGradientInfo()._type == 1)
				_fills.setPaint(Lx._getRadialGradientPaint(_fills._getGradientInfo()));
						
		return;
				
		}
		
		else {
			
		// The image comes from the URL only while the fill code is the image code; otherwise it is
		// the pattern at the current index.
		java.awt.Image img;
		
			if(_fills._getFillURL() != null) {
				
				// If the image fails to load, a message is printed and the previous paint is kept.
				try {img = Lx.getImage(_fills._getFillURL());}
				
				catch(Exception e) {System.err.println("LxAttributesPanel: bad image"); return;}

			}
			
			else img = Lx.getFillPatternImage(_fills.getPatternIndex());
			
		/* with an extra line color, every pattern except the one at index 2
		gets no background color */
		
		Color fill_color = ((_colors._isExtraLineColor()) && (img != Lx.getFillPatternImage(2))) ? null : _colors.getFillColor();
		
			_fills.setPaint(Lx.getFillPatternPaint(img, _colors.getLineColor(), fill_color));
		
			return;
		
		}
		
	}

// parts

	/** The panel's listeners. */
	static final class AttListeners {
		
		private final LxAttributesPanel _panel;
		/**
		 * Registered listeners in the order they were added.
		 */
		private final Vector _list = new Vector();
		
		AttListeners(LxAttributesPanel panel) {_panel = panel;}
		
		void add(LxAttributesListener listener) {_list.addElement(listener);}
		
		void remove(LxAttributesListener listener) {_list.removeElement(listener);}
		
		/**
		 * Event codes 0 to 5 go to the matching attribute callback in _fire; 6 goes to apply
		 * together with code.
		 */
		void fireApply(int code) {_fire(6, code);}
		void fireLineColor() {_fire(0, 0);}
		void fireLineDashes() {_fire(1, 0);}
		void fireLineThickness() {_fire(2, 0);}
		void firePaint() {_fire(3, 0);}
		void fireTransparency() {_fire(4, 0);}
		void fireLineArrows() {_fire(5, 0);}
		
		/**
		 * Copies the list to an array first, so a listener that adds or removes listeners during a
		 * call does not change the current pass.
		 */
		private void _fire(int what, int code) {
			
			Object[] all = _list.toArray();
			
			for(int i = 0; i < all.length; i++) {
				
				LxAttributesListener l = (LxAttributesListener)all[i];
				
				switch(what) {
					case 0: l.lineColorChanged(_panel); break;
					case 1: l.lineDashesChanged(_panel); break;
					case 2: l.lineThicknessChanged(_panel); break;
					case 3: l.paintChanged(_panel); break;
					case 4: l.transparencyChanged(_panel); break;
					case 5: l.lineArrowChanged(_panel); break;
					default: l.apply(_panel, code);
				}
				
			}
			
		}
		
	}
	
	/** The line and fill colors: two buttons that open a color chooser. */
	static final class Colors {
		
		private final LxAttributesPanel _panel;
		private final JPanel _ui = new JPanel();
		/**
		 * Current line color, shown by the first button and used by patterns, images and as the
		 * second gradient color.
		 */
		private Color _line = DEFAULT_LINE_COLOR;
		/**
		 * Current fill color, used by the plain fill, as the background of patterns and as the
		 * first gradient color.
		 */
		private Color _fill = DEFAULT_FILL_COLOR;
		
		Colors(LxAttributesPanel panel) {
			
			_panel = panel;
			_ui.setBorder(BORDER);
			_addButton(true, Resources.get(PANEL_LINE_COLOR_TIP, "Line color"));
			_addButton(false, Resources.get(PANEL_FILL_COLOR_TIP, "Fill color"));
			
		}
		
		JPanel getPanel() {return _ui;}
		
		Color getLineColor() {return _line;}
		
		/**
		 * Repaint is enough, since the icons read _line and _fill each time they paint.
		 */
		void setLineColor(Color color) {_line = color; _ui.repaint();}
		
		Color getFillColor() {return _fill;}
		
		/** Takes the colors of a paint whose fill code is pattern (the gradient info is already in
		 * the fills); a pattern paint also gives the fills its index. */
		void setColors(Paint paint, int pattern) {
			
			// A plain Color sets only the fill color; any other kind of paint leaves both colors
			// as they were.
			if(paint instanceof Color)
				_fill = (Color)paint;
			
			else if(paint instanceof Lx.JLooxPatternPaint) {
				
				Lx.JLooxPatternPaint p = (Lx.JLooxPatternPaint)paint;
				
				_line = p._fg;
				if(p._bg != null) _fill = p._bg;
				// Sets the pattern index without touching the combo box; the _show call in setFill
				// then selects it.
				_panel._fills._index = p._index;
				
			}
			
			else if(paint instanceof Lx.JLooxGradientPaint || paint instanceof Lx.JLooxRadialGradientPaint) {
				
				_fill = _panel._fills._getGradientInfo()._color1;
				_line = _panel._fills._getGradientInfo()._color2;
				
			}
			
			_ui.repaint();
			
		}
		
		/** True when the fill is the pattern in the line color alone. */
		boolean _isExtraLineColor() {return _panel._fills._code == Lx.LINE_FILL;}
		
		private void _addButton(final boolean line, String tip) {
			
			// Line button: a thick line in _line on white; fill button: a block of _fill. Both get
			// a gray frame.
			final JButton button = new JButton(new Icon() {
				
				public int getIconWidth() {return 24;}
				
				public int getIconHeight() {return 16;}
				
				public void paintIcon(Component c, Graphics g, int x, int y) {
					
					Graphics2D g2 = (Graphics2D)g;
					
					if(line) {
						g2.setColor(Color.white);
						g2.fillRect(x, y, 24, 16);
						g2.setColor(_line);
						g2.setStroke(STROKE_4);
						g2.drawLine(x + 3, y + 8, x + 20, y + 8);
						g2.setStroke(STROKE_1);
					}
					else {
						g2.setColor(_fill);
						g2.fillRect(x, y, 24, 16);
					}
					
					g2.setColor(Color.gray);
					// Width and height are one less than the icon size because drawRect covers one
					// pixel more than it is given.
					g2.drawRect(x, y, 23, 15);
					
				}
				
			});
			
			button.setMargin(NO_MARGIN);
			button.setToolTipText(tip);
			button.addActionListener(
				
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						
						// showDialog blocks until the user closes it and returns null on cancel.
						Color color = JColorChooser.showDialog(button, Resources.get(PANEL_EDIT_COLOR_TITLE, "Edit color"), line ? _line : _fill);
						
						// Cancel changes nothing; the counter is checked after the dialog, once
						// the choice is known.
						if(color == null || _panel._programatically != 0) return;
						
						if(line) _line = color; else _fill = color;
						_ui.repaint();
						
						// Only the line color has its own event; a fill color change is reported
						// through the paint event in _colorsChanged.
						if(line) _panel._lstnrs.fireLineColor();
						_panel._fills._colorsChanged(line);
						
					}
				}
				
			);
			
			_ui.add(button);
			
		}
		
	}
	
	/** The fill: its kind, and the pattern of the pattern fills. */
	static final class Fills {
		
		/** Fill code of each entry of the kinds box; entries 4 and 5 are the linear and radial gradients. */
		private static final int[] CODES = {Lx.NO_FILL, Lx.LINE_FILL, Lx.FILL_FILL, Lx.HATCH_FILL, Lx.GRADIENT_FILL, Lx.GRADIENT_FILL, Lx.BITMAP_FILL};
		
		/**
		 * Kinds box entries, in CODES order: no fill, pattern in line color, fill color, pattern
		 * over fill color, linear gradient, radial gradient, image.
		 */
		private final LxAttributesPanel _panel;
		private final JPanel _ui = new JPanel();
		private final JComboBox _kinds;
		private final JComboBox _patterns = new JComboBox();
		/**
		 * Fill code of the current kind. _show uses this code as the box index for every kind
		 * except image and gradient, so each such code must equal its position in CODES.
		 */
		private int _code = Lx.NO_FILL;
		/**
		 * Pattern index, kept while another kind is chosen so it can be used again when a pattern
		 * kind comes back.
		 */
		private int _index = 0;
		private URL _url;
		/**
		 * Default gradient: type 0 (linear) from the fill color at (0, 0) to the line color at
		 * (100, 100).
		 */
		private Lx.GradientInfo _info = new Lx.GradientInfo(0, DEFAULT_FILL_COLOR, new Point2D.Double(0, 0), DEFAULT_LINE_COLOR, new Point2D.Double(100, 100));
		/**
		 * Null when there is no fill or before any paint has been made.
		 */
		private Paint _paint;
		
		Fills(LxAttributesPanel panel) {
			
			_panel = panel;
			
			String gradient = Resources.get(PANEL_GRADIENT_FILL_TIP, "Gradient");
			
			_kinds = new JComboBox(new String[] {
				Resources.get(PANEL_NO_FILL_TIP, "No fill"),
				Resources.get(PANEL_LINE_FILL_TIP, "Pattern in line color"),
				Resources.get(PANEL_FILL_FILL_TIP, "Fill color"),
				Resources.get(PANEL_HATCH_FILL_TIP, "Pattern over fill color"),
				gradient,
				gradient + " (radial)",
				Resources.get(PANEL_BITMAP_FILL_TIP, "Image...")});
			
			// One 24 by 14 preview icon per pattern, drawn in black on white, so the box index
			// equals the pattern index.
			for(int i = 0; i < Lx._getFillPatternCount(); i++) {
				
				BufferedImage img = new BufferedImage(24, 14, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				
				g.setPaint(Lx.getFillPatternPaint(Lx.getFillPatternImage(i), Color.black, Color.white));
				g.fillRect(0, 0, 24, 14);
				g.dispose();
				
				_patterns.addItem(new ImageIcon(img));
				
			}
			
			ActionListener lstnr = new ActionListener() {
				// One listener serves both boxes; the event source tells whether the kind or the
				// pattern changed.
				public void actionPerformed(ActionEvent event) {if(_panel._programatically == 0) _userChange(event.getSource() == _kinds);}
			};
			
			_kinds.addActionListener(lstnr);
			_patterns.addActionListener(lstnr);
			
			_ui.setBorder(BORDER);
			_ui.add(_kinds);
			_ui.add(_patterns);
			
		}
		
		JPanel getPanel() {return _ui;}
		
		Paint getPaint() {return _paint;}
		
		void setPaint(Paint paint) {_paint = paint;}
		
		/** Sets the fill code and makes the paint from the colors, URL, gradient and pattern held. */
		void setFill(int code) {_code = code; _make(); _show();}
		
		void setFillURL(URL url) {_url = url;}
		
		void setGradientInfo(Lx.GradientInfo info) {_info = info;}
		
		boolean _isGradient() {return _code == Lx.GRADIENT_FILL;}
		
		Lx.GradientInfo _getGradientInfo() {return _info;}
		
		/** The image URL, only while the fill is an image. */
		URL _getFillURL() {return _code == Lx.BITMAP_FILL ? _url : null;}
		
		/**
		 * The index is returned even when the current kind uses no pattern.
		 */
		int getPatternIndex() {return _index;}
		
		/** Remakes the paint after the user picked a color. */
		void _colorsChanged(boolean line) {
			
			// Changing the line color does nothing for no fill, the plain fill or an image fill;
			// changing the fill color does nothing only for no fill.
			if(_code == Lx.NO_FILL || (line && (_code == Lx.FILL_FILL || _code == Lx.BITMAP_FILL))) return;
			
			// A gradient keeps its type and points and takes the two current colors.
			if(_code == Lx.GRADIENT_FILL)
				_info = new Lx.GradientInfo(_info._type, _panel._colors.getFillColor(), _info._p1, _panel._colors.getLineColor(), _info._p2);
			
			_make();
			_panel._lstnrs.firePaint();
			
		}
		
		/**
		 * kind is true for the kinds box and false for the patterns box.
		 */
		private void _userChange(boolean kind) {
			
			if(kind) {
				
				int i = _kinds.getSelectedIndex();
				
				if(CODES[i] == Lx.BITMAP_FILL) {
					
					JFileChooser chooser = new JFileChooser();
					
					// Cancel, or a file that gives no URL, puts the boxes back to the stored code
					// through _show, leaving code, paint and listeners untouched.
					if(chooser.showOpenDialog(_ui) != JFileChooser.APPROVE_OPTION) {_show(); return;}
					
					try {_url = chooser.getSelectedFile().toURI().toURL();}
					catch(MalformedURLException e) {_show(); return;}
					
				}
				
				else if(CODES[i] == Lx.GRADIENT_FILL)
					_info = new Lx.GradientInfo(i - 4, _panel._colors.getFillColor(), _info._p1, _panel._colors.getLineColor(), _info._p2);
				
				_code = CODES[i];
				
			}
			
			else {
				
				// For kinds with no pattern the index is only stored and the paint is not rebuilt.
				_index = _patterns.getSelectedIndex();
				
				if(_code != Lx.LINE_FILL && _code != Lx.HATCH_FILL) return;
				
			}
			
			_make();
			_panel._lstnrs.firePaint();
			
		}
		
		/**
		 * No fill gives a null paint and the plain fill the fill color itself; every other kind
		 * goes through _createPaint, which stores the paint back through setPaint.
		 */
		private void _make() {
			
			if(_code == Lx.NO_FILL) _paint = null;
			else if(_code == Lx.FILL_FILL) _paint = _panel._colors.getFillColor();
			else _panel._createPaint();
			
		}
		
		/** Shows the code and pattern in the boxes. */
		private void _show() {
			
			// Selecting items fires the box listener, and the counter makes it ignore that event.
			_panel._programatically++;
			
				// Image maps to entry 6; gradient to 5 when radial (type 1), else 4; other kinds
				// use the code itself.
				_kinds.setSelectedIndex(_code == Lx.BITMAP_FILL ? 6 : _code == Lx.GRADIENT_FILL ? (_info._type == 1 ? 5 : 4) : _code);
				_patterns.setSelectedIndex(_index);
			
			_panel._programatically--;
			
		}
		
	}
	
	/** The line thickness; 0 is no thickness. */
	static final class Thickness {
		
		private final LxAttributesPanel _panel;
		private final JPanel _ui = new JPanel();
		/**
		 * Values are doubles from 0 to 99 in steps of 1, starting at 1.
		 */
		private final JSpinner _spinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 99.0, 1.0));
		private float _thickness = 1;
		
		Thickness(LxAttributesPanel panel) {
			
			_panel = panel;
			_spinner.setToolTipText(Resources.get(PANEL_THICK_OF_TIP, "Line thickness") + " (0: " + Resources.get(PANEL_NO_THICK_TIP, "no thickness") + ")");
			_spinner.addChangeListener(
				
				new ChangeListener() {
					public void stateChanged(ChangeEvent event) {
						
						if(_panel._programatically != 0) return;
						
						// The spinner holds a Double, which is read as a Number and narrowed to
						// float.
						_thickness = ((Number)_spinner.getValue()).floatValue();
						_panel._lstnrs.fireLineThickness();
						
					}
				}
				
			);
			
			_ui.setBorder(BORDER);
			_ui.add(_spinner);
			
		}
		
		JPanel getPanel() {return _ui;}
		
		float getLineThickness() {return _thickness;}
		
		/**
		 * Setting the spinner fires its change listener; through the panel's setter the counter
		 * stops that event.
		 */
		void setLineThickness(float thickness) {_thickness = thickness; _spinner.setValue(Double.valueOf(thickness));}
		
	}
	
	/** Solid or dashed lines. */
	static final class Dashes {
		
		/**
		 * Dash and gap lengths used for the dashed entry.
		 */
		private static final float[] DASHED = {6, 4};
		
		private final LxAttributesPanel _panel;
		private final JPanel _ui = new JPanel();
		private final JComboBox _box = new JComboBox(new String[] {Resources.get(PANEL_SOLID_TIP, "Solid line"), Resources.get(PANEL_DASHED_TIP, "Dashed line")});
		private float[] _dashes;
		
		Dashes(LxAttributesPanel panel) {
			
			_panel = panel;
			_box.addActionListener(
				
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						
						if(_panel._programatically != 0) return;
						
						// The first entry means solid (null dashes); the dashed entry gets a fresh
						// copy so changing it does not change DASHED.
						_dashes = _box.getSelectedIndex() == 0 ? null : DASHED.clone();
						_panel._lstnrs.fireLineDashes();
						
					}
				}
				
			);
			
			_ui.setBorder(BORDER);
			_ui.add(_box);
			
		}
		
		JPanel getPanel() {return _ui;}
		
		float[] getLineDashes() {return _dashes;}
		
		/**
		 * Null or empty shows solid; any other array shows the dashed entry but keeps the given
		 * array, even one other than DASHED.
		 */
		void setLineDashes(float[] dashes) {_dashes = dashes; _box.setSelectedIndex(dashes == null || dashes.length == 0 ? 0 : 1);}
		
	}
	
	/** The transparency, 0 (opaque) to 1, by hundredths. */
	static final class Transparency {
		
		private final LxAttributesPanel _panel;
		private final JPanel _ui = new JPanel();
		/**
		 * Range 0 to 100, starting at 0 (opaque).
		 */
		private final JSlider _slider = new JSlider(0, 100, 0);
		private float _ratio = 0;
		
		Transparency(LxAttributesPanel panel) {
			
			_panel = panel;
			_slider.setToolTipText(Resources.get(PANEL_TRANSPARENCY_TIP, "Transparency") + " - " + Resources.get(PANEL_TRANSPARENCY2_TIP, "0 opaque, 100 invisible"));
			// Fixed 90 pixel width with the slider's own height; it is also the minimum size so
			// the box layout does not shrink it.
			_slider.setPreferredSize(new Dimension(90, _slider.getPreferredSize().height));
			_slider.setMinimumSize(_slider.getPreferredSize());
			_slider.addChangeListener(
				
				new ChangeListener() {
					public void stateChanged(ChangeEvent event) {
						
						// Events during a drag are skipped, so listeners hear one change when the
						// knob is released.
						if(_panel._programatically != 0 || _slider.getValueIsAdjusting()) return;
						
						// Hundredths: a slider value of 35 gives 0.35.
						_ratio = _slider.getValue() / 100.0F;
						_panel._lstnrs.fireTransparency();
						
					}
				}
				
			);
			
			_ui.setBorder(BORDER);
			_ui.add(_slider);
			
		}
		
		JPanel getPanel() {return _ui;}
		
		float getTransparency() {return _ratio;}
		
		/**
		 * Rounded to hundredths for the slider, so 0.356 shows as 36, while _ratio keeps 0.356.
		 */
		void setTransparency(float ratio) {_ratio = ratio; _slider.setValue(Math.round(ratio * 100));}
		
	}
	
	/** The arrow heads of lines and paths. */
	static final class Arrows {
		
		/**
		 * Arrow code for each box entry, in label order: for example, entry 4 (filled start) gives
		 * 5 and entry 8 (filled middle) gives 12.
		 */
		private static final int[] CODES = {0, 1, 2, 3, 5, 6, 7, 8, 12};
		
		private final LxAttributesPanel _panel;
		private final JPanel _ui = new JPanel();
		private final JComboBox _box = new JComboBox(new String[] {
			Resources.get(PANEL_NO_ARROW_TIP, "No arrow"),
			Resources.get(PANEL_S_ARROW_TIP, "Start arrow"),
			Resources.get(PANEL_E_ARROW_TIP, "End arrow"),
			Resources.get(PANEL_B_ARROW_TIP, "Both arrows"),
			Resources.get(PANEL_FS_ARROW_TIP, "Filled start arrow"),
			Resources.get(PANEL_FE_ARROW_TIP, "Filled end arrow"),
			Resources.get(PANEL_FB_ARROW_TIP, "Filled both arrows"),
			Resources.get(PANEL_M_ARROW_TIP, "Middle arrow"),
			Resources.get(PANEL_FM_ARROW_TIP, "Filled middle arrow")});
		private int _arrow = 0;
		
		Arrows(LxAttributesPanel panel) {
			
			_panel = panel;
			_box.addActionListener(
				
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						
						if(_panel._programatically != 0) return;
						
						// Converts the box index to its arrow code; listeners read it through
						// getLineArrow.
						_arrow = CODES[_box.getSelectedIndex()];
						_panel._lstnrs.fireLineArrows();
						
					}
				}
				
			);
			
			_ui.setBorder(BORDER);
			_ui.add(_box);
			
		}
		
		JPanel getPanel() {return _ui;}
		
		int getLineArrow() {return _arrow;}
		
		/**
		 * A code not in CODES, such as 4, leaves the box selection as it was while _arrow still
		 * holds and returns that code.
		 */
		void setLineArrow(int arrow) {
			
			_arrow = arrow;
			
			for(int i = 0; i < CODES.length; i++)
				if(CODES[i] == arrow) _box.setSelectedIndex(i);
			
		}
		
	}
}
