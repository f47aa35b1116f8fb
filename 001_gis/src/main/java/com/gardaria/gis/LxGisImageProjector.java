/*
 * Reprojects a raster from one map projection to another by pulling each output pixel back to a
 * source pixel. The constructors copy the source into an ARGB BufferedImage. setOriginalProjection
 * must be called before setCoordinates, which projects the geographic corners with it to get
 * source units per pixel. projectImage then samples the border of the geographic box to find
 * target bounds, maps every output pixel back through both projections, and returns a new Image
 * whose bounds getWorldBounds reports afterwards.
 */
package com.gardaria.gis;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;

public class LxGisImageProjector
{
	BufferedImage _currentImage = null;
	
	int _imWidth = 0;
	int _imHeight = 0;
	int _newWidth = 0;
	int _newHeight = 0;

	double _long1 = 0;
	double _lat1 = 0;
	double _long2 = 0;
	double _lat2 = 0;
	double _wx1 = 0;
	double _wy1 = 0;
	double _wx2 = 0;
	double _wy2 = 0;

	double _ox1 = 0;
	double _oy1 = 0;
	double _ox2 = 0;
	double _oy2 = 0;
	/**
	 * Source-projection units per source pixel; for example, a 100-pixel-wide image spanning x 0
	 * to 99 gives 1.0.
	 */
	double _oxratio = 0;
	double _oyratio = 0;

	LxGisProjection _oprojection = new LxGisIdentityProjection(LxGisEllipsoid.SPHERE);
	LxGisProjection _projection = new LxGisIdentityProjection(LxGisEllipsoid.SPHERE);

	/**
	 * Fully transparent ARGB, used for output pixels that fall outside the source image.
	 */
	public static int EMPTY_COLOR = 0x00000000;

	public LxGisImageProjector(BufferedImage image)
	{
		_currentImage = image;
		_imWidth = image.getWidth();
		_imHeight = image.getHeight();
		_newWidth = _imWidth;
		_newHeight = _imHeight;
	}

	boolean _imageLoaded = false;
	private final ImageObserver _observer = new ImageObserver() {
		public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height)
		{
			// Records whether every pixel has arrived; returning false once ALLBITS is set tells
			// the toolkit to stop sending updates.
			_imageLoaded = (infoflags & ImageObserver.ALLBITS) != 0;
			return (infoflags & ImageObserver.ALLBITS) == 0;
		}
	};

	public LxGisImageProjector(Image image)
	{
		// Wait for all the pixels to be loaded, or for the first whole frame of an animation (which
		// never completes), or for loading to fail. An interrupt is kept for the caller.
		boolean interrupted = false;
		// prepareImage starts loading and returns true once the image is ready; checkImage ends
		// the wait early on error, abort or a complete animation frame.
		while ( !_imageLoaded && !Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, _observer)
				&& (Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null) & (ImageObserver.ERROR | ImageObserver.ABORT | ImageObserver.FRAMEBITS)) == 0) {
			try { Thread.sleep(10); } catch(InterruptedException e) { interrupted = true; }
		}
		if (interrupted)
			Thread.currentThread().interrupt();
		
		// If loading failed these are -1, and the BufferedImage constructor below throws
		// IllegalArgumentException.
		_imWidth = image.getWidth(_observer);
		_imHeight = image.getHeight(_observer);
		_newWidth = _imWidth;
		_newHeight = _imHeight;
		_currentImage = new BufferedImage(_imWidth, _imHeight,
										  BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = _currentImage.createGraphics();
		g.drawImage(image, new AffineTransform(), null);
		g.dispose();
		image = null;
	}

	public void setCoordinates(double long1, double lat1, double long2, double lat2)
	{
		Point2D.Double p1 = new Point2D.Double(0.0, 0.0);
		Point2D.Double p2 = new Point2D.Double(0.0, 0.0);
		_oprojection.project(long1, lat1, p1);
		_oprojection.project(long2, lat2, p2);
		_ox1 = p1.getX(); // west
		_oy1 = p1.getY(); // south
		_ox2 = p2.getX(); // east
		_oy2 = p2.getY(); // north

		// The image's first and last pixels sit on the corners, hence width minus one intervals.
		_oxratio = (_ox2 - _ox1) / (_imWidth - 1);
		_oyratio = (_oy2 - _oy1) / (_imHeight - 1);

		_long1 = long1;
		_lat1 = lat1;
		_long2 = long2;
		_lat2 = lat2;
	}

	public LxGisWorldBounds getWorldBounds()
	{
		// _wy1 holds the largest y and _wy2 the smallest, so the height is zero or negative.
		return new LxGisWorldBounds.Double(_wx1, _wy1, _wx2 - _wx1, _wy2 - _wy1);
	}
	
	public void setImageSize(int w, int h)
	{
		_newWidth = w;
		_newHeight = h;
	}
	
	public final void setProjection(LxGisProjection newProjection)
	{
        _projection = newProjection;
	}

	public final void setOriginalProjection(LxGisProjection newProjection)
	{
        _oprojection = newProjection;
	}
	
	int getRGB(double x, double y)
	{
		// Negative coordinates are rejected here, before the int cast would truncate, say, -0.5 to
		// 0.
		if (x >= 0 && y >= 0 && x < _imWidth && y < _imHeight)
			return _currentImage.getRGB((int)x,(int)y);
		return EMPTY_COLOR;
	}
	
	public Image projectImage()
	{
		Point2D.Double p = new Point2D.Double(0.0, 0.0);
		// Each extreme starts at the opposite limit so the first projected sample replaces it.
		_wx1 = Double.MAX_VALUE;
		_wy1 = -Double.MAX_VALUE;
		_wx2 = -Double.MAX_VALUE;
		_wy2 = Double.MAX_VALUE;

		int size = Math.max(_newWidth, _newHeight);
		// Samples run from corner to corner; i * dx / (size - 1) meets both ends exactly.
		double dx = _long2 - _long1;
		double dy = _lat2 - _lat1;
		double x, y;
		x = _long1;
		for (int i = 0; i < size; i ++) {
			x = _long1 + i * dx / (size - 1);
			y = _lat1;
			for (int j = 0; j < size; j ++) {
				y = _lat1 + j * dy / (size - 1);
				// Only samples on the edge of the box are projected, since the bounds come from
				// its border.
				if (i == 0 || i == size - 1 || j == 0 || j == size - 1) {
					_projection.project(x,y,p);
					_wx1 = Math.min(_wx1, p.getX());
					_wy1 = Math.max(_wy1, p.getY());
					_wx2 = Math.max(_wx2, p.getX());
					_wy2 = Math.min(_wy2, p.getY());
				}
			}
		}

		Point2D.Double p2 = new Point2D.Double(0.0, 0.0);
		double newDX = (_wx2 - _wx1) / (_newWidth - 1);
		// Negative when _wy1 is north, so output row 0 is the northern edge.
		double newDY = (_wy2 - _wy1) / (_newHeight - 1);

		DirectColorModel colorModel = new DirectColorModel(32,0x00ff0000,0x0000ff00,0x000000ff,0xff000000);
		int [] pixels = new int[_newWidth * _newHeight];

		for (int imx = 0; imx < _newWidth; imx++) {
			for (int imy = 0; imy < _newHeight; imy++) {
				x = _wx1 + imx * newDX;
				y = _wy1 + imy * newDY;
				_projection.inverseProject(x, y, p);
				_oprojection.project(p.getX(), p.getY(), p2);
				// For example, p2.x of 50 with _ox1 of 0 and ratio 1.0 reads source column 50.
				double xx = (p2.x - _ox1) / _oxratio;
				double yy = (Math.max(_oy1, _oy2) - p2.y) / Math.abs(_oyratio); // row 0 is the north edge
				pixels[imy * _newWidth + imx] = getRGB(xx, yy);
			}
		}

		return Toolkit.getDefaultToolkit()
			.createImage(new MemoryImageSource(_newWidth, _newHeight, colorModel, pixels, 0, _newWidth));
	}

}
