package com.gardaria.gis;

import java.awt.Image;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *  This class defines a GIS Image, displaying an image in world coordinates.
 *  Warning: The image given can be saved if this component is serialized to a file
 *
 */

public class LxGisImage implements LxGisComponent, LxGisWorldBounds, LxGisIntegerWorldBounds, LxGisReprojectable
{
	static final byte _version = 2;

	public static final int REPROJECT_IMAGE = 0;
	public static final int REPROJECT_CENTER = 1;

	double _x;
	double _y;
	double _w;
	double _h;
	int    _sw;
	int    _sh;
	double _minScale;
	Object _id = null;
	Object _status = null;
	LxGisTileMapManager _tileMapManager;
	int _reprojectPolicy = REPROJECT_IMAGE;

	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException(); // images are not cloned.
	}
	
	/**
	 * This method gets called when the component needs to be displayed in the view.
	 */
	public void draw(LxGisView view)
	{
		LxGisTransformation t = view.getTransformation();
		int x, y, w, h;
		boolean pixel = _minScale != 0.0 && Math.abs(t.getScaleY()) > _minScale && Math.abs(t.getScaleX()) > _minScale;

		if ( pixel )
		{
			t.setWorldPoint(_x+_w/2.0, _y+_h/2.0);
			x = t.getScreenX();
			y = t.getScreenY();
			w = (int) (_sw*_minScale);
			h = (int) (_sh*_minScale);
			x -= w/2;
			y -= h/2;
		}
		else
		{
			t.setWorldBounds(this);
			x = t.getScreenX();
			y = t.getScreenY();
			w = t.getScreenWidth();
			h = t.getScreenHeight();
		}

			if ( w < 0 )
			{
				x += w;
				w = -w;
			}
			if ( h < 0 )
			{
				y += h;
				h = -h;
			}

		_tileMapManager.displayImage(this, view, x, y, w, h);
	}

	/**
	 * Returns the Object identifying this image. May be null (default).
	 */
	public Object getID() {
		return _id;
	}

	/**
	 * Sets the Object identifying this image.
	 */
	public void setID(Object v) {
		_id = v;
	}

	/**
	 * Returns the Object describing the current status of this image.
	 * May be null (default).
	 */
	public Object getStatus() {
		return _status;
	}

	/**
	 * Sets the status for this image.
	 */
	public void setStatus(Object v) {
		_status = v;
	}

	/**
	 * Gets the X position in world coordinates, as an integer
	 */
	public int getIntX() {
		return (int) _x;
	}

	/**
	 * Gets the Y position in world coordinates, as an integer
	 */
	public int getIntY() {
		return (int) _y;
	}

	/**
	 * Gets the width in world coordinates
	 */
	public int getIntWidth() {
		return (int) _w;
	}

	/**
	 * Gets the height in world coordinates
	 */
	public int getIntHeight() {
		return (int) _h;
	}


	public LxGisImage(double x, double y, double width, double height, LxGisTileMapManager tm)
	{
		_x = x;
		_y = y;
		_w = width;
		_h = height;
		_tileMapManager = tm;
		_minScale = 0;
	}

	public LxGisImage()
	{
		_x = 0;
		_y = 0;
		_w = 0;
		_h = 0;
		_tileMapManager = null;
		_minScale = 0;
	}

	LxGisImage(double x, double y, double width, double height, double minScale, String path)
	{
		_w = width;
		_h = height;
		_x = x;
		_y = y;
		_sw = 32;
		_sh = 32;
		_minScale = minScale;
		_tileMapManager = LxGisTileMapManager.createManager(path, true);
	}

	public LxGisImage(double x, double y, double width, double height, String path)
	{
		_x = x;
		_y = y;
		_w = width;
		_h = height;
		_tileMapManager = LxGisTileMapManager.createManager(path, true);
		_minScale = 0;
	}

	public LxGisImage(double x, double y, double width, double height, Image image)
	{
		_x = x;
		_y = y;
		_w = width;
		_h = height;
		_tileMapManager = LxGisTileMapManager.createManager(image, false);
			LxGisSingleImageTileLoader l = new LxGisSingleImageTileLoader(image);
			LxGisTileMap tm = new LxGisTileMap(null, 1, 1, l);
			_tileMapManager.addTileMap(new java.lang.Double(1), tm);
		_minScale = 0;
	}

	public Image getImage() throws NoSuchFieldException
	{
		return _tileMapManager.getImage();
	}

	/**
	 * This method returns the bounds of this image in world coordinates.
	 * Two interfaces provide the bounds:
	 *
	 * <OL>
	 * <LI>LxGisWorldBounds: provides: rectangle bounds with double coordinates</LI>
	 * <LI>LxGisIntegerWorldBounds: provides: rectangle bounds with integer coordinates</LI>
	 * </OL>
	 */
	 public LxGisWorldBounds getBounds() {
		 return this;
	 }

	/**
	 * This method returns the X coordinate of the position of this image.
	 * This coordinate is in world coordinates.
	 */
	 public double getX() {
		 return _x;
	 }

	/**
	 * This method returns the Y coordinate of the position of this image.
	 * This coordinate is in world coordinates.
	 */
	 public double getY() {
		 return _y;
	 }

	/**
	 * This method returns the width of this image in world coordinates.
	 */
	 public double getWidth() {
		 return _w;
	 }

	/**	
	 * This method returns the height of this image in world coordinates.
	 */
	 public double getHeight() {
		 return _h;
	 }

	 public double getDistance(LxGisWorldPoint p) {
		double x = p.getX();
		double y = p.getY();
		double minX = Math.min(_x, _x + _w);
		double maxX = Math.max(_x, _x + _w);
		double minY = Math.min(_y, _y + _h);
		double maxY = Math.max(_y, _y + _h);

		if(x <= maxX && x >= minX && y <= maxY && y >= minY)
		    return 0.0D;

		double distanceMin1 = Line2D.ptSegDistSq(minX, minY, maxX, minY, x, y);
		double distanceMin2 = Line2D.ptSegDistSq(minX, maxY, maxX, maxY, x, y);
		double distanceMin3 = Line2D.ptSegDistSq(minX, minY, minX, maxY, x, y);
		
		double min12 = Math.min(distanceMin1, distanceMin2);
		double min123 = Math.min(min12, distanceMin3);
		return Math.min(min123, Line2D.ptSegDistSq(maxX, minY, maxX, maxY, x, y));
	 }

	/**
	 * Registers this class in the LxGisSerializable mechanism.
	 * This enables loading and saving an object of this class.
	 */
	public static void registerClass() {
		LxGisSerializer.registerClass( "ICO",
				LxGisImage.class
				);
	}


	/**
	 * This writes the object to the object out stream.
	 * Should never be called directly, but passed to the object through Serializer.
	 */
	 public void writeObject(ObjectOutputStream out) throws IOException {
		out.writeByte( _version );
		out.writeDouble(_x);
		out.writeDouble(_y);
		out.writeDouble(_w);
		out.writeDouble(_h);
		out.writeDouble(_minScale);
		if ( _minScale != 0 ) {
			out.writeInt(_sw);
			out.writeInt(_sh);
		}
		if ( _tileMapManager.isSimple() ) {
			out.writeObject( _tileMapManager.getID() );
		}
		else {
			out.writeObject( null );
			out.writeObject( _tileMapManager );
		}
		out.writeInt( _reprojectPolicy );
	}

	/**
	 * This reads the object from the object in stream.
	 * Should never be called directly, but passed to the object through Serializer.
	 */
        public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		byte version = in.readByte();
		_x = in.readDouble();
		_y = in.readDouble();
		_w = in.readDouble();
		_h = in.readDouble();
		_minScale = in.readDouble();
		if ( _minScale != 0 ) {
			_sw = in.readInt();
			_sh = in.readInt();
		}
		String id = (String)in.readObject();
		if (id != null)
			_tileMapManager = LxGisTileMapManager.createManager(id, true);
		else {
			_tileMapManager = (LxGisTileMapManager)in.readObject();
		}
		if (version > 1)
			_reprojectPolicy = in.readInt();
	}

	public void reProject(LxGisProjection backProjection, LxGisProjection reProjection) {
		Point2D.Double p = new Point2D.Double();
		double long1, long2;
		double lat1, lat2;
		backProjection.inverseProject(getX(), getY(), p);
		long1 = p.getX();
		lat1 = p.getY();
		backProjection.inverseProject(getX() + getWidth(), getY() + getHeight(), p);
		long2 = p.getX();
		lat2 = p.getY();

		switch (_reprojectPolicy) {
			case REPROJECT_IMAGE:
				try {
					LxGisImageProjector reprojector = new LxGisImageProjector(getImage());
					reprojector.setOriginalProjection(backProjection);
					reprojector.setProjection(reProjection);
					reprojector.setCoordinates(long1, lat1, long2, lat2);
					Image newImage = reprojector.projectImage();
					LxGisWorldBounds bounds = reprojector.getWorldBounds();
					_tileMapManager.setImage(newImage);
					_x = bounds.getX();
					_y = bounds.getY();
					_w = bounds.getWidth();
					_h = bounds.getHeight();
					return;
				} catch (NoSuchFieldException | IllegalArgumentException e) {
					// Could not get a copy of the image, or it could not be loaded (the projector then
					// has no size); only the center is moved.
				}
				// falls through
			case REPROJECT_CENTER:
				backProjection.inverseProject(getX() + getWidth()/2, getY() + getHeight()/2, p);
				reProjection.project(p.getX(), p.getY(), p);
				_x = p.getX() - getWidth()/2;
				_y = p.getY() - getHeight()/2;
				return;
			default:
				return;
		}
	}

	public void setReprojectPolicy(int newPolicy) {
		if (newPolicy < REPROJECT_IMAGE
		    || newPolicy > REPROJECT_CENTER) {
			// The newPolicy does not belong in our range.
			// use the default policy
			_reprojectPolicy = REPROJECT_IMAGE;
		} else {
			_reprojectPolicy = newPolicy;
		}
	}
	
	public int getReprojectPolicy(int newPolicy) {
		return _reprojectPolicy;
	}

}
