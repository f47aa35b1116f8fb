package com.gardaria.gis;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Arrays;

/** 
 * <p>
 * Represents a polyline. A polyline is a serie of coordinates linked by straight segments.
 * If so, the polyline is called <i>open</i>. A polyline may also be <i>closed</i>. In that case,
 * its last and first coordinates are linked. It may ever be a polygon, which implicates
 * it is closed and internally painted.
 * <p>
 * A polyline object gives access to its type (to precise if it represents
 * polygon or polyline, see modes below), to an identifier, which may be useful
 * for trying to find informations about it, and to a status, which permits you to
 * affect a behavior to the drawing method. 
 * <p>
 * To test whether a point lies inside a polyline object, call the method 
 * {@link #containsPoint(double, double)}.
 */
public abstract class LxGisPolyline implements LxGisComponent, LxGisReprojectable {

	static final byte _version = 1;
	
	/**
	 * Constant set for a polygon which has to be filled with an uniform color, without any
	 * fancy pattern. The polygon is outlined with the outline color of the current drawing
	 * layer and group, if there is one.
	 * If set, the polygon is considered as closed.
	 */
	public static final short FILLED_POLY = 0;
	public static final short CLOSED_POLY = 1;
	public static final short OPENED_POLY = 2;
	public static final short HIDDEN_POLY = 3;

	/**
	 * Screen size in pixels. Zero or less turns the check off.
	 */
	static double _sizeLimit = 100000;

	/**
	 * Sets the maximum screen extent of a filled polygon. A filled polygon whose screen bounds
	 * exceed the specified value along one of the axes is not drawn. A value of zero or less
	 * disables this check.
	 * <p>
	 * The default value of the size limit is 100 000.
	 * 
	 * @param limit the screen size limit under which a filled polygon is drawn.
	 */
	public static void setSizeLimit(double limit) {
		_sizeLimit = limit;
	}

	/**
	 * Gets the size limit value used for polygon drawing. 
	 * Filled polygons with screen bounds greater than this value are not drawn.
	 */
	public static double getSizeLimit() {
		return _sizeLimit;
	}

	// tells for each point whether it is linked to the next one.
	// used for polygons made of several parts.
	boolean []_ci = null;
	
	// identifier of the object.
	Object _id = null;

	// status (a Color status is used to paint the object).
	Object _status = null;
	
	short _type;
	
	/**
	 * Tells whether a point lies inside the polygon formed by the vertices of this object.
	 * 
	 * @param px the x position.
	 * @param py the y position.
	 */
	public boolean containsPoint(double px, double py) {
		
		// With no points, getX(n - 1) is called with -1 and throws.
		int n = getNumPoints();
		double x = getX(n - 1);
		double y = getY(n - 1);

		boolean inside = false;
		boolean b0 = y >= py;

		// Even-odd test. The loop visits each of the n vertices once and pairs it with the
		// previous one. It starts from the last vertex, so the closing edge from last to first is
		// included. Links in _ci are not consulted. Example: for the square
		// (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge x = 10 toggles, so the
		// result is true.
		for (int i = 0, m = n + 1; --m > 0; ) {

			int k = i++;
			double x1 = getX(k), y1 = getY(k);
			
			// An edge counts only when its ends lie on opposite sides of the line y = py. An end
			// exactly at py counts as above, so a vertex on that line is not counted twice.
			boolean b1 = y1 >= py;
			// count up cases where edges cross the axis
			if (b0 != b1) {
				// ((y1-y)*(x2-x1) >= (x1-x)*(y2-y1)) <=> (y >= (x1-x)*(y2-y1)/(x2-x1) + y1)
				boolean b2 = ((y1 - py) * (x - x1) >= (x1 - px) * (y - y1));
				// the y component might have been causing 50-50 classification
				if (b1 == b2)
					inside = !inside;
			}
			x = x1;
			y = y1;
			b0 = b1;
		}
		return inside;
	}
	
	/**
	 * Returns the squared distance between this object and a point.
	 * 
	 * @param p an object that represents a point.
	 */
	public double getDistance(LxGisWorldPoint p) {
		double x = p.getX();
		double y = p.getY();
		// Seeding with the first vertex makes a single-point object return its squared distance to
		// that point. With no points, getX(0) throws.
		double dmin = Point2D.distanceSq(getX(0), getY(0), x, y);

		int n = getNumPoints();

		// Inside a filled polygon of at least three points, the distance is zero.
		if (_type == FILLED_POLY && n > 2) {
			if (containsPoint(x, y)) {
				return 0.;
			}
		}

		// Only segments from i to i + 1 are measured. The closing segment from the last to the
		// first point is not, and segments whose link is false are skipped.
		for (int i = 0; i < n - 1; i++) {
			if ((_ci == null) || _ci[i]) {
				double d = Line2D.ptSegDistSq(getX(i), getY(i), getX(i + 1), getY(i + 1), x, y);
				dmin = Math.min(dmin, d);
			}
		}
		return dmin;
	}

	/**
	 * Clones this polyline object. Must be overridden by all classes that extend LxGisPolyline.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Returns identifier of the object. A name might be useful to find
	 * information about the object.
	 */
	public Object getID() {
		return _id;
	}
	
	/**
	 * Returns the type of the object, which is either a polygon or a polyline.
	 * 
	 * @return one of the constants FILLED_POLY, CLOSED_POLY, OPENED_POLY or HIDDEN_POLY.
	 */
	public short getType() {
		return _type;
	}
	
	public void setType(short type) {
		// Values outside 0 to 3 are ignored without notice.
		if (type < 4 && type >= 0)
			_type = type;
	}
	
	/**
	 * Sets an external identifier.
	 * 
	 * @param id an object which may be of great usefulness to find all object characteristics.
	 */
	public void setID(Object id) {
		_id = id;
	}

	/**
	 * Returns status of the object. A status may be useful
	 * if you want to give a particular style when painting this object.
	 */
	public Object getStatus() {
		return _status;
	}

	/**
	 * Sets status of the object.
	 */
	public void setStatus(Object status) {
		_status = status;
	}
	
	/**
	 * Returns bounds of the object.
	 */
	public abstract LxGisWorldBounds getBounds();

	/**
	 * Returns absisse of top left corner of
	 * rectangular bounds (similar to 
	 * {@link java.awt.geom.Rectangle2D#getX()} return value).
	 */
	public abstract double getX();

	/**
	 * Returns ordinate of top left corner of
	 * rectangular bounds (similar to 
	 * {@link java.awt.geom.Rectangle2D#getY()} return value).
	 */
	public abstract double getY();

	/**
	 * Returns the extent of this object along <b>x</b>-axis (similar to 
	 * {@link java.awt.geom.Rectangle2D#getWidth()} return value). Note that returned width value is the <i>length</i>
	 * of the difference between the left and right corners.
	 * 
	 * @return a non-negative value.
	 */
	public abstract double getWidth();

	/**
	 * Returns the extent of this object along <b>y</b>-axis (similar to 
	 * {@link java.awt.geom.Rectangle2D#getHeight()} return value). Note that, as for {@link #getWidth()},
	 * returned value is the <i>length</i> of the difference between the top and bottom corners.
	 * 
	 * @return a non-negative value.
	 */
	public abstract double getHeight();

	/**
	 * Gets x coordinate of indexth point of the line.
	 * 
	 * @param index the index of the point.
	 */
	public abstract double getX(int index); 

	/**
	 * Gets y coordinate of indexth point of the line.
	 * 
	 * @param index the index of the point.
	 */
	public abstract double getY(int index); 

	/**
	 * Returns number of point of this object. Each point may be access with
	 * {@link #getX(int) getX} or {@link #getY(int) getY} methods. <code>(indexth point, i</code>
	 * goes from 0 to <code>getNumPoints() - 1)</code>.
	 */
	public abstract int getNumPoints();

	// store point index, buffer max size and points array.
	static int nmaxn = 10;
	/**
	 * These scratch buffers are shared by every polyline and reused on each draw, so draw must not
	 * run on two threads at once.
	 */
	static int[] xn = new int[nmaxn];
	static int[] yn = new int[nmaxn];

	static void reallocn(int n) {
		// The buffers only grow. Old contents are discarded, which does no harm since draw refills
		// them from index 0.
		if (n > nmaxn) {
			nmaxn = n;
			xn = new int[nmaxn];
			yn = new int[nmaxn];
		}
	}

	/**
	 * Draws polyline (or polygon) onto graphical interface.
	 */
	public void draw(LxGisView view) {

		double minx = 0, maxx = 0, miny = 0, maxy = 0;

		int n = getNumPoints();
		reallocn(n);
		int k = 0;

		LxGisTransformation t = view.getTransformation();

		Graphics g = view.getGisGraphics();

		// A Color status overrides the pen for this object. The previous color is restored at the
		// end.
		Object status = getStatus();
		Color oldc = null;
		if (status instanceof Color) {
			oldc = g.getColor();
			g.setColor((Color) status);
		}

		for (int i = 0; i < n; i++) {
								
			t.setWorldPoint(getX(i), getY(i));

			int x = t.getScreenX();
			int y = t.getScreenY();

			// The first point of each part always starts the bounds. Later points that land on the
			// same pixel as the previous kept point are dropped.
			if (k == 0) {
				xn[k] = x;
				yn[k] = y;
				k++;
				minx = maxx = x;
				maxy = miny = y;
			}
			else if (x != xn[k - 1] || y != yn[k - 1]) {
				// skip points that fall on the same pixel as the previous one
				xn[k] = x;
				yn[k] = y;
				k++;
				// Bounds are tracked only when the size check is enabled.
				if (_sizeLimit > 0) {
					minx = Math.min(minx, x);
					maxx = Math.max(maxx, x);
					miny = Math.min(miny, y);
					maxy = Math.max(maxy, y);
				}
			}

			// A part ends at the last point, or where point i is not linked to point i + 1. Each
			// part is drawn on its own, and the buffer restarts at k = 0.
			if (i == n - 1 || (_ci != null && !_ci[i])) {
				if (k > 0) {
					switch (_type) {
						case FILLED_POLY : {
							// Extents are in screen pixels. With the default limit of 100000, a
							// part 150000 pixels wide is skipped, outline included.
							if ((_sizeLimit <= 0) || (maxx - minx <= _sizeLimit && maxy - miny <= _sizeLimit)) {

								// The outline color comes from the view's current layer and group.
								// When it is null, only the fill is drawn.
								g.fillPolygon(xn, yn, k);
								int level = view.getCurrentLayer();
								int group = view.getCurrentGroup();
								Color pen = view.getData().getLayer(level).getGroup(group).getOutlineColor();
								if (pen != null) {
									Color oldc1 = g.getColor();
									g.setColor(pen);
									g.drawPolygon(xn, yn, k);
									g.setColor(oldc1);
								}
							}
							break;
						}
						case CLOSED_POLY : {
							g.drawPolygon(xn, yn, k);
							break;
						}
						case OPENED_POLY : {
							g.drawPolyline(xn, yn, k);
							break;
						}
						// HIDDEN_POLY points are still transformed, but nothing is painted.
						case HIDDEN_POLY : {
							break;
						}
					}
					k = 0;
				}
			}
		}

		if (oldc != null)
			g.setColor(oldc);
	}

	public void setLinks(boolean []ci) {
		_ci = ci;
	}

	/**
	 * Gets ith link between points. When painting polyline, some segments may
	 * not be painted. So, even if there is 4 or more points to a polyline, two
	 * segments might correspond to one simple line.
	 * 
	 * @param i a index.
	 */
	public boolean getLink(int i) {
		// Missing links, or an index past the end of the array, count as linked.
		if (_ci != null && i < _ci.length)
			return _ci[i];
		else
			return true;
	}
	
	public abstract void writeObject(ObjectOutputStream s) throws IOException;
	public abstract void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException;
	public abstract void reProject(LxGisProjection s, LxGisProjection t);
	
	/**
	 * LxGisPolyline object accepting integer coordinates for vertices.
	 * <p>
	 * Serialization ID is "IPO" (for <i>Integer Poly Object</i>).
	 */
	public static class Int extends LxGisPolyline implements LxGisWorldBounds, LxGisIntegerWorldBounds {
		
		int _x, _y, _w, _h;
		int []_xi, _yi;
		
		/**
		 * Constructor needed for serialization.
		 */
		public Int() {
		}

		/**
		 * Constructs a polyline object with coordinates stored in integer array.
		 * 
		 * @param xi integer array that stores absisses of points.
		 * @param yi integer array that stores ordinates of points.
		 * @param type type, which provides painting behavior (fill, close, line).
		 */
		public Int(int []xi, int []yi, int type) {
			// Only as many points as the shorter array holds are copied.
			int n = Math.min(xi.length, yi.length);
			_xi = new int[n];
			_yi = new int[n];
			_type = (short) type;
			for (int i = 0; i < n; i++) {
				_xi[i] = xi[i];
				_yi[i] = yi[i];
			}
			// HIDDEN_POLY objects skip computeBounds, so their bounds stay at zero.
			if (_type != HIDDEN_POLY)
				computeBounds();
		}

		/**
		 * nmax is a point count, not an end index: points nstart to nstart + nmax - 1 are copied.
		 */
		public Int(int []xi, int []yi, int nstart, int nmax, int type) {
			_xi = new int[nmax];
			_yi = new int[nmax];
			for (int i = nstart; i < nmax + nstart; i++) {
				_xi[i - nstart] = xi[i];
				_yi[i - nstart] = yi[i];
			}
			_type = (short) type;
			if (_type != HIDDEN_POLY)
				computeBounds();
		}
		
		/**
		 * With no points, the bounds stay at zero.
		 */
		private void computeBounds() {
			int n = _xi.length;
			int xmin = 0, xmax = 0, ymin = 0, ymax = 0;
			for (int i = 0; i < n; i++) {
				if (i == 0)
					xmin = xmax = _xi[i];
				if (i == 0)
					ymin = ymax = _yi[i];
				xmin = Math.min(_xi[i], xmin);
				ymin = Math.min(_yi[i], ymin);
				xmax = Math.max(_xi[i], xmax);
				ymax = Math.max(_yi[i], ymax);
			}
			_x = xmin;
			_y = ymin;
			_w = xmax - xmin;
			_h = ymax - ymin;
		}
		
		public Object clone() throws CloneNotSupportedException {
			// Only the coordinates and the type are carried over; the identifier, status and links
			// are not.
			return new LxGisPolyline.Int(_xi, _yi, _type);
		}
		
		public int getIntX() {
			return _x;
		}

		public int getIntY() {
			return _y;
		}

		public int getIntWidth() {
			return _w;
		}

		public int getIntHeight() {
			return _h;
		}
		
		public double getX(int i) {
			return _xi[i];
		}
		
		public double getY(int i) {
			return _yi[i];
		}

		public int getIntX(int i) {
			return _xi[i];
		}
		
		public int getIntY(int i) {
			return _yi[i];
		}

		public int getNumPoints() {
			return _xi.length;
		}
		
		public LxGisWorldBounds getBounds() {
			return this;
		}
		
		public double getX() {
			return _x;
		}
		public double getY() {
			return _y;
		}
		public double getWidth() {
			return _w;
		}
		public double getHeight() {
			return _h;
		}
		
		/**
		 * Used for serialization. Can be explicitely called.
		 */
		public static void registerClass() {
			// class serialization ID
			LxGisSerializer.registerClass("IPO", LxGisPolyline.Int.class);
		}
		
		public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException,
				InstantiationException, IllegalAccessException {
			// The version byte is read and ignored.
			s.readByte();
			// The type is taken as read, without the 0 to 3 range check of setType.
			_type = s.readShort();
			int n = s.readInt();
			if (n < 0)
				throw new StreamCorruptedException("invalid point count: " + n);
			// The first allocation is capped at 1024, so a large declared count costs memory only
			// as its points are actually read.
			int cap = Math.min(n, 1024);
			_xi = new int[cap];
			_yi = new int[cap];
			boolean links = s.readBoolean();
			if (links)
				_ci = new boolean[cap];
			for (int i = 0; i < n; i++) {
				if (i == _xi.length) {
					// The arrays grow by doubling but never past n, so they end exactly n long,
					// which getNumPoints relies on. Example: n = 3000 grows 1024, 2048, 3000.
					int len = (int) Math.min((long) n, 2L * _xi.length);
					_xi = Arrays.copyOf(_xi, len);
					_yi = Arrays.copyOf(_yi, len);
					if (links)
						_ci = Arrays.copyOf(_ci, len);
				}
				_xi[i] = s.readInt();
				_yi[i] = s.readInt();
				if (links)
					_ci[i] = s.readBoolean();
			}
			// Bounds are computed here even for HIDDEN_POLY, unlike in the constructors.
			computeBounds();
		}

		public void writeObject(ObjectOutputStream s) throws IOException {
			s.writeByte(_version);
			s.writeShort(_type);
			int n = _xi.length;
			// The link flag is set only when some link among the first n - 1 is false. The last
			// link is not inspected, and without the flag no links are written.
			boolean links = false;
			if (_ci != null) {
				for (int i = 0; i < n - 1; i++) {
					if (!_ci[i]) {
						links = true;
						break;
					}
				}
			}
			int nkept = 0;
			int i;
			// nombre de point a stocker sans les doublons
			for (i = 0; i < n; i++) {
				// A point equal to the previous one is dropped only when the previous point links
				// to it and it links on, so points across a break, and a duplicate followed by a
				// break, are kept. The count pass and the write pass must
				// use the same test, so the written count matches the points that follow. Example:
				// (1,1),(1,1),(2,2) without links writes a count of 2.
				if (i > 0 && (_ci == null || (_ci[i - 1] && getLink(i))))
					if (_xi[i - 1] == _xi[i] && _yi[i - 1] == _yi[i])
						continue;
				nkept++;
			}
			s.writeInt(nkept);
			s.writeBoolean(links);

			for (i = 0; i < n; i++) {
				if (i > 0 && (_ci == null || (_ci[i - 1] && getLink(i))))
					if (_xi[i - 1] == _xi[i] && _yi[i - 1] == _yi[i])
						continue;
				s.writeInt(_xi[i]);
				s.writeInt(_yi[i]);
				if (links)
					s.writeBoolean(_ci[i]);
			}
		}

		public void reProject(LxGisProjection s, LxGisProjection t) {
			int n = Math.min(_xi.length, _yi.length);
			Point2D.Double wp = new Point2D.Double();
			for (int i = 0; i < n; i++) {
				// Each point goes back to longitude and latitude with the source projection, then
				// forward with the target. The same wp serves as both input and output.
				s.inverseProject(_xi[i], _yi[i], wp);
				t.project(wp.getX(), wp.getY(), wp);
				// The cast truncates toward zero, so 12.9 becomes 12 and -12.9 becomes -12.
				_xi[i] = (int) wp.getX();  
				_yi[i] = (int) wp.getY();  
			}
			computeBounds();
		}
		
	}

	/**
	 * LxGisPolyline object accepting floating coordinates for vertices.
	 * <p>
	 * Serialization ID is "FPO" (for <i>Float Poly Object</i>).
	 */
	public static class Float extends LxGisPolyline implements LxGisWorldBounds {
		
		float _x, _y, _w, _h;
		float []_xi, _yi;
		
		/**
		 * Constructor needed for serialization.
		 */
		public Float() {
		}

		/**
		 * Constructs a polyline object with coordinates stored in float array.
		 * 
		 * @param xi float array that stores absisses of points.
		 * @param yi float array that stores ordinates of points.
		 * @param type type, which provides painting behavior (fill, close, line).
		 */
		public Float(float []xi, float []yi, int type) {
			int n = Math.min(xi.length, yi.length);
			_xi = new float[n];
			_yi = new float[n];
			for (int i = 0; i < n; i++) {
				_xi[i] = xi[i];
				_yi[i] = yi[i];
			}
			_type = (short) type;
			if (_type != HIDDEN_POLY)
				computeBounds();
		}
		
		public Float(float []xi, float []yi, int nstart, int nmax, int type) {
			_xi = new float[nmax];
			_yi = new float[nmax];
			for (int i = nstart; i < nmax + nstart; i++) {
				_xi[i - nstart] = xi[i];
				_yi[i - nstart] = yi[i];
			}
			_type = (short) type;
			if (_type != HIDDEN_POLY)
				computeBounds();
		}

		private void computeBounds() {
			int n = _xi.length;
			float xmin = 0, xmax = 0, ymin = 0, ymax = 0;
			for (int i = 0; i < n; i++) {
				if (i == 0)
					xmin = xmax = _xi[i];
				if (i == 0)
					ymin = ymax = _yi[i];
				xmin = Math.min(_xi[i], xmin);
				ymin = Math.min(_yi[i], ymin);
				xmax = Math.max(_xi[i], xmax);
				ymax = Math.max(_yi[i], ymax);
			}
			_x = xmin;
			_y = ymin;
			_w = xmax - xmin;
			_h = ymax - ymin;
		}
		
		public Object clone() throws CloneNotSupportedException {
			return new LxGisPolyline.Float(_xi, _yi, _type);
		}
		
		public double getX(int i) {
			return _xi[i];
		}
		
		public double getY(int i) {
			return _yi[i];
		}

		public int getNumPoints() {
			return _xi.length;
		}
		
		public LxGisWorldBounds getBounds() {
			return this;
		}
		
		public double getX() {
			return _x;
		}
		public double getY() {
			return _y;
		}
		public double getWidth() {
			return _w;
		}
		public double getHeight() {
			return _h;
		}
		
		/**
		 * Used for serialization. Can be explicitely called.
		 */
		public static void registerClass() {
			// class serialization ID
			LxGisSerializer.registerClass("FPO", LxGisPolyline.Float.class);
		}
		
		public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException,
				InstantiationException, IllegalAccessException {
			s.readByte();
			_type = s.readShort();
			int n = s.readInt();
			if (n < 0)
				throw new StreamCorruptedException("invalid point count: " + n);
			int cap = Math.min(n, 1024);
			_xi = new float[cap];
			_yi = new float[cap];
			boolean links = s.readBoolean();
			_ci = links ? new boolean[cap] : null;
			for (int i = 0; i < n; i++) {
				if (i == _xi.length) {
					int len = (int) Math.min((long) n, 2L * _xi.length);
					_xi = Arrays.copyOf(_xi, len);
					_yi = Arrays.copyOf(_yi, len);
					if (links)
						_ci = Arrays.copyOf(_ci, len);
				}
				_xi[i] = s.readFloat();
				_yi[i] = s.readFloat();
				if (links)
					_ci[i] = s.readBoolean();
			}
			computeBounds();
		}

		public void writeObject(ObjectOutputStream s) throws IOException {
			s.writeByte(_version);
			s.writeShort(_type);
			// Links are written as in the integer form, but duplicate points are kept.
			int n = _xi.length;
			// nb de point
			s.writeInt(n);
			s.writeBoolean(_ci != null);
			for (int i = 0; i < n; i++) {
				s.writeFloat(_xi[i]);
				s.writeFloat(_yi[i]);
				if (_ci != null)
					s.writeBoolean(getLink(i));
			}
		}

		public void reProject(LxGisProjection s, LxGisProjection t) {
			int n = Math.min(_xi.length, _yi.length);
			Point2D.Double wp = new Point2D.Double();
			for (int i = 0; i < n; i++) {
				s.inverseProject(_xi[i], _yi[i], wp);
				t.project(wp.getX(), wp.getY(), wp);
				_xi[i] = (float) wp.getX();  
				_yi[i] = (float) wp.getY();  
			}
			computeBounds();
		}
		
	}

	/**
	 * LxGisPolyline object accepting double precision floating coordinates for vertices.
	 * <p>
	 * Serialization ID is "DPO" (for <i>Double Poly Object</i>).
	 */
	public static class Double extends LxGisPolyline implements LxGisWorldBounds {
		
		double _x, _y, _w, _h;
		double []_xi, _yi;
		
		/**
		 * Constructor needed for serialization.
		 */
		public Double() {
		}

		/**
		 * Constructs a polyline object with coordinates stored in double array.
		 * 
		 * @param xi double array that stores absisses of points.
		 * @param yi double array that stores ordinates of points.
		 * @param type type, which provides painting behavior (fill, close, line).
		 */
		public Double(double []xi, double []yi, int type) {
			int n = Math.min(xi.length, yi.length);
			_xi = new double[n];
			_yi = new double[n];
			for (int i = 0; i < n; i++) {
				_xi[i] = xi[i];
				_yi[i] = yi[i];
			}
			_type = (short) type;
			if (_type != HIDDEN_POLY)
				computeBounds();
		}
		
		public Double(double []xi, double []yi, int nstart, int nmax, int type) {
			_xi = new double[nmax];
			_yi = new double[nmax];
			for (int i = nstart; i < nmax + nstart; i++) {
				_xi[i - nstart] = xi[i];
				_yi[i - nstart] = yi[i];
			}
			_type = (short) type;
			if (_type != HIDDEN_POLY)
				computeBounds();
		}
		
		/**
		 * The corners go around the rectangle in order and the result is closed, so it outlines
		 * the bounds.
		 */
		public Double(LxGisWorldBounds bounds) {
			_xi = new double[4];
			_yi = new double[4];
			_xi[0] = bounds.getX();
			_yi[0] = bounds.getY();
			_xi[1] = bounds.getX() + bounds.getWidth();
			_yi[1] = bounds.getY();
			_xi[2] = bounds.getX() + bounds.getWidth();
			_yi[2] = bounds.getY() + bounds.getHeight();
			_xi[3] = bounds.getX();
			_yi[3] = bounds.getY() + bounds.getHeight();
			_type = CLOSED_POLY;
			computeBounds();
		}

		private void computeBounds() {
			int n = _xi.length;
			double xmin = 0, xmax = 0, ymin = 0, ymax = 0;
			for (int i = 0; i < n; i++) {
				if (i == 0)
					xmin = xmax = _xi[i];
				if (i == 0)
					ymin = ymax = _yi[i];
				xmin = Math.min(_xi[i], xmin);
				ymin = Math.min(_yi[i], ymin);
				xmax = Math.max(_xi[i], xmax);
				ymax = Math.max(_yi[i], ymax);
			}
			_x = xmin;
			_y = ymin;
			_w = xmax - xmin;
			_h = ymax - ymin;
		}
		
		public Object clone() throws CloneNotSupportedException {
			return new LxGisPolyline.Double(_xi, _yi, _type);
		}

		public double getX(int i) {
			return _xi[i];
		}
		
		public double getY(int i) {
			return _yi[i];
		}

		public int getNumPoints() {
			return _xi.length;
		}
		
		public LxGisWorldBounds getBounds() {
			return this;
		}
		
		public double getX() {
			return _x;
		}
		public double getY() {
			return _y;
		}
		public double getWidth() {
			return _w;
		}
		public double getHeight() {
			return _h;
		}
		
		/**
		 * Used for serialization. Can be explicitely called.
		 */
		public static void registerClass() {
			// class serialization ID
			LxGisSerializer.registerClass("DPO", LxGisPolyline.Double.class);
		}
		
		public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException,
				InstantiationException, IllegalAccessException {
			s.readByte();
			_type = s.readShort();
			int n = s.readInt();
			if (n < 0)
				throw new StreamCorruptedException("invalid point count: " + n);
			int cap = Math.min(n, 1024);
			_xi = new double[cap];
			_yi = new double[cap];
			boolean links = s.readBoolean();
			_ci = links ? new boolean[cap] : null;
			for (int i = 0; i < n; i++) {
				if (i == _xi.length) {
					int len = (int) Math.min((long) n, 2L * _xi.length);
					_xi = Arrays.copyOf(_xi, len);
					_yi = Arrays.copyOf(_yi, len);
					if (links)
						_ci = Arrays.copyOf(_ci, len);
				}
				_xi[i] = s.readDouble();
				_yi[i] = s.readDouble();
				if (links)
					_ci[i] = s.readBoolean();
			}
			computeBounds();
		}

		public void writeObject(ObjectOutputStream s) throws IOException {
			s.writeByte(_version);
			s.writeShort(_type);
			int n = _xi.length;
			// nb de point
			s.writeInt(n);
			s.writeBoolean(_ci != null);
			for (int i = 0; i < n; i++) {
				s.writeDouble(_xi[i]);
				s.writeDouble(_yi[i]);
				if (_ci != null)
					s.writeBoolean(getLink(i));
			}
		}

		public void reProject(LxGisProjection s, LxGisProjection t) {
			int n = Math.min(_xi.length, _yi.length);
			Point2D.Double wp = new Point2D.Double();
			for (int i = 0; i < n; i++) {
				s.inverseProject(_xi[i], _yi[i], wp);
				t.project(wp.getX(), wp.getY(), wp);
				_xi[i] = wp.getX();  
				_yi[i] = wp.getY();  
			}
			computeBounds();
		}
		
	}
}
