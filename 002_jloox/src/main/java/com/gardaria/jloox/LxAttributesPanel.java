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

public class LxAttributesPanel extends JPanel implements LxConstants {
		
		private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);
		
	// I18N
		
	static final String PANEL = "attributes-panel";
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
	
	static final String PANEL_EDIT_COLOR_TITLE = "attributes-panelEditColorTitle";
	
	// static
	
	private static final String KEY = "jlooxKey";

	// border
	
	private static final Border BORDER = new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2));
	
	// default colors
	
	private static final Color DEFAULT_FILL_COLOR = Color.white;
	private static final Color DEFAULT_LINE_COLOR = Color.black;
	
	// strokes
	
	private static final Stroke STROKE_1 = new BasicStroke(1.0F);
	private static final Stroke STROKE_4 = new BasicStroke(4.0F);
	
	/**
	 * Nesting depth of setter calls made from code. It is a counter rather than a flag because
	 * setStyle calls the other setters inside its own increment. It returns to zero only when the
	 * outermost call ends.
	 */
	private int _programatically = 0;
	
	private boolean _first_time = true;
	
		private final AttListeners _lstnrs = new AttListeners(this);
		
		/**
		 * Field initializers run before the constructor body, so these parts exist when
		 * _createControlPanel asks for their panels.
		 */
		private final Thickness _thickness = new Thickness(this);
		private final Dashes _dashes = new Dashes(this);
		private final Colors _colors = new Colors(this);
		private final Fills _fills = new Fills(this);
		private final Transparency _transparency = new Transparency(this);
		private final Arrows _arrows = new Arrows(this);
	
	/** Creates an LxAttributesPanel. */
	public LxAttributesPanel() {
		
		super(new BorderLayout());

		add(_createControlPanel(), BorderLayout.CENTER);
		add(_createButtonPanel(), BorderLayout.SOUTH);
		
		// Sizes the panel to its minimum size, not its preferred size.
		setSize(getMinimumSize());
		
	}
	
	/** Creates a dialog containing a new attributes panel. A null title
	 * is replaced by the default one. */
	public static JDialog createDialog(Component parent, String title) {

	// Every call builds a new panel, so panels never share listeners or state.
	return createDialog(parent, title, new LxAttributesPanel());	
		
	}
	
	public static JDialog createDialog(Component parent, String title, final LxAttributesPanel panel) {
		
		// A null parent gives the shared owner frame that JOptionPane uses.
		JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(parent),
																 title != null ? title : Resources.get(PANEL_TITLE, "Graphic attributes")) {
			
			// Packs and shrinks to the minimum size again on every show, so the dialog follows
			// size changes made while it was hidden.
			public void show() {
				
				pack();
				setSize(getMinimumSize());
				
				super.show();
				
			}
			
		};
		
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		
		dialog.pack();
		dialog.setSize(dialog.getMinimumSize());
		
	return dialog;
	
	}
	
	/** Adds the specified listener to the list of listeners notified
	 * each time attributes panel changes. */
	public void addAttributesListener(LxAttributesListener listener) {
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
		
	// A new style on every call. The arrow code is not part of it.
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
	
		// Every setter pairs its increment with a decrement. An exception in between leaves the
		// counter raised.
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
			
			_programatically++;
			
				int pattern = Lx.getFillPattern(paint);
				
				// The instanceof checks guard the casts. A pattern code alone does not fix the
				// paint class, and a mismatch skips the URL or gradient update.
				if(pattern == 14 && paint instanceof Lx.JLooxTexturePaint)
					_fills.setFillURL(((Lx.JLooxTexturePaint)paint)._image);
				
				else if(pattern == 15 && (paint instanceof Lx.JLooxGradientPaint || paint instanceof Lx.JLooxRadialGradientPaint)) {
					
						if(paint instanceof Lx.JLooxGradientPaint)
							_fills.setGradientInfo(((Lx.JLooxGradientPaint)paint)._info);
						
						else if(paint instanceof Lx.JLooxRadialGradientPaint)
							_fills.setGradientInfo(((Lx.JLooxRadialGradientPaint)paint)._info);
					
					}
					
					// Colors, URL and gradient info are stored before setFill, so the fill
					// controls see up-to-date values.
					_colors.setColors(paint, pattern);

				_fills.setFill(pattern);
			
			_programatically--;
	
		}
		
	/** Sets the style shown by the panel. */
	public void setStyle(LxAbstractStyle style) {

		_programatically++;
			
			// The arrow is not part of a style. setStyle(LxComponent) sets it separately.
			setPaint(style.getPaint());
			setLineColor(style.getLineColor());
			setLineDashes(style.getLineDashes());
			setLineThickness(style.getLineThickness());
			setTransparency(style.getTransparency());

		_programatically--;

	}

	/** Sets the panel according to the style of a component. */
	public void setStyle(LxComponent comp) {
		
		_programatically++;

		// Components that are not LxElement leave the panel unchanged. Only LxArrowElement also
		// updates the arrow.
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
	
	protected void onApply() {
	
		// The two fireApply calls, with distinct codes, bracket the per-attribute notifications.
		// Keep them first and last.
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
	 * Hides, but does not dispose, the nearest enclosing Dialog or JInternalFrame. With neither
	 * above the panel, nothing happens.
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
		
		JButton button = new JButton(Resources.get(PANEL_CLOSE_STR, "Close"));
		
			button.setToolTipText(Resources.get(PANEL_CLOSE_TIP, "Close dialog"));
			button.addActionListener(
				
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {onClose();}
				}
				
			);
		
		buttons.add(button);
		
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
		
		JPanel control = new JPanel();
		
			// Add order gives the left-to-right order. A 5-pixel gap follows every part, including
			// the last.
			control.setLayout(new BoxLayout(control, BoxLayout.X_AXIS));
			
					Dimension strut = new Dimension(5, 1);
					
				control.add(_colors.getColorPanel());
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
		
		// Only gradient types 0 and 1 build a paint. Any other type leaves the current paint
		// unchanged.
		if(_fills._isGradient()) {
			
			if(_fills._getGradientInfo()._type == 0)
				_fills.setPaint(Lx._getGradientPaint(_fills._getGradientInfo()));
			
			else if(_fills._getGradientInfo()._type == 1)
				_fills.setPaint(Lx._getRadialGradientPaint(_fills._getGradientInfo()));
						
		return;
				
		}
		
		else {
			
		java.awt.Image img;
		
			if(_fills._getFillURL() != null) {
				
				// If the image fails to load, a message is printed and the paint is left as it
				// was.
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
}
