package com.gardaria.gis;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 *  This class defines a GIS Group, used to group LxGis objects.
 *
 */

public class LxGisGroup extends Properties implements LxGisSerializable {

	public static final String PROPERTY_NAME = "name";

	static final byte _version = 3;

	public static final int LINE_NORMAL = 1;
	public static final int LINE_DASHED = 2;
	public static final int LINE_DOUBLE_DASHED = 3;
	public static final int LINE_DASH_DOT = 4;
	public static final int LINE_LONG_DASH = 5;
	public static final int LINE_DASH_DOUBLE_DOT = 6;
	public static final int LINE_LINE_TRIPLE_DOT = 7;

	public static Color DEFAULT_COLOR = Color.black;

	private Color _color;
	private Color _outlineColor;
	private float _lineThickness;
	private int _lineStyle;
	private int _pointSize;
	private boolean _thickLines;
	private String _pointIcon;
	private double _pointScale;

	public LxGisGroup() {
		super();
		_color = DEFAULT_COLOR;
		_outlineColor = DEFAULT_COLOR;
		put(PROPERTY_NAME,"no_name");

		_lineThickness = 1.0f;
		_lineStyle = LINE_NORMAL;
		_pointSize = 0;
		_thickLines = false;
		_pointIcon = null;
		_pointScale = 0.0;
	}

        public LxGisGroup(Color c) {
		super();
		_color = c;
		_outlineColor = DEFAULT_COLOR;
		put(PROPERTY_NAME,"no_name");
		_lineThickness = 1.0f;
		_lineStyle = LINE_NORMAL;
		_pointSize = 0;
		_thickLines = false;
		_pointIcon = null;
		_pointScale = 0.0;
	}

        /** Returns the default color for this group.
         * @see setColor
         */
        public Color getColor() {
		return _color;
	}

        /** Returns the outline color for the objects of this group.
         */
        public Color getOutlineColor() {
		return _outlineColor;
	}

        /** Returns the line thickness for the objects of this group.
         */
        public float getLineThickness() {
                return _lineThickness;
        }

        /** Returns the line style for the objects of this group.
         */
        public int getLineStyle() {
                return _lineStyle;
        }

	/**
	 * Returns the thick lines option of this group.
         */
	public boolean getThickLines() {
		return _thickLines;
	}

	public void setThickLines(boolean value) {
		_thickLines = value;
        }

        /** Returns the point size of the objects of this group.
         */
        int getPointSize() {
                return _pointSize;
        }

        /** Returns the point scale for iconified point of this group.
         */
        double getPointScale() {
                return _pointScale;
        }

        /** Returns the icon used for point objects. Can be null.
         */
        String getPointIcon() {
                return _pointIcon;
        }


        /** Sets the outline color for objects of this group.
           */
        public void setOutlineColor(java.awt.Color c) {
                _outlineColor = c;
	}

        /** Sets the default line color for objects of this group.
         */
        public void setColor(java.awt.Color c) {
                _color = c;
	}

        /** Sets the line thickness for objects of this group.
         */
        public void setLineThickness(float thickness) {
                _lineThickness = thickness;
	}

        /** Sets the line style for objects of this group.
         * @param Style can be one of:
         *        LINE_NORMAL, LINE_DASHED, LINE_DOUBLE_DASHED, LINE_DASH_DOT, LINE_LONG_DASH, LINE_DASH_DOUBLE_DOT, LINE_LINE_TRIPLE_DOT.
         *
         * @see LINE_NORMAL,LINE_DASHED,LINE_DOUBLE_DASHED,LINE_DASH_DOT
         * @see LINE_LONG_DASH,LINE_DASH_DOUBLE_DOT,LINE_LINE_TRIPLE_DOT
         */
        public void setLineStyle(int style) {
                _lineStyle = style;
	}

	void setPointSize(int size, double scaleIcon) {
                _pointSize = size;
                _pointScale = scaleIcon;
	}

	void setPointIcon(String iconURL) {
                _pointIcon = iconURL;
	}

	/**
	 * Registers this class in the LxGisSerializable mechanism.
	 * This enables loading and saving an object of this class.
	 */
	public static void registerClass() {
		LxGisSerializer.registerClass( "GRI",
				LxGisGroup.class
				);
	}



	/* class implementation: */


        /** This writes the object to the object out stream.
         * Should never be called directly, but passed to the object through Serializer.
          */
	public void writeObject(ObjectOutputStream out) throws IOException {
		out.writeByte( _version );
		Enumeration e = keys();
		out.writeInt( size() );
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			out.writeObject(key);
			out.writeObject(getProperty(key));
		}
		out.writeObject( _color );
		out.writeObject( _outlineColor );
		out.writeFloat( _lineThickness );
		out.writeInt( _lineStyle );
		out.writeInt( _pointSize );
		out.writeObject( _pointIcon );
		out.writeDouble( _pointScale );
		out.writeBoolean(_thickLines);
	}


	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		Color color, outlineColor = null;
		float lineThickness;
		String pointIcon;
		int lineStyle,pointSize, size;
		double pointScale;
		byte version = in.readByte();
		 size = in.readInt();
		for (int i = 0; i < size; i++) {
			put( (String) in.readObject(), (String) in.readObject());
		}
		color = (Color) in.readObject();
		if ( version > 1 )
			outlineColor = (Color)in.readObject();
		lineThickness = in.readFloat();
		lineStyle     = in.readInt();
		pointSize     = in.readInt();
		pointIcon     = (String)in.readObject();
		pointScale     = in.readDouble();
		boolean thickLines = false;
		if ( version > 2)
		  thickLines = in.readBoolean();
		setColor(color);
		setOutlineColor(outlineColor);
		setLineThickness(lineThickness);
		setLineStyle( lineStyle );
		setPointSize( pointSize, pointScale );
		setPointIcon( pointIcon );
		setThickLines(thickLines);
	}


}
