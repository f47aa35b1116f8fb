package com.gardaria.gis;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Performs the lambert conformal conic projection, on tangent
 * and secant projections.
 *
 */
public class LxGisLambertProjection extends LxGisProjection {

	/** Class version number. */
	static final byte _version = 1;

	/** The central latitude in radians. Default 40 degrees. */
	private double phi0 = Math.toRadians(40.0);

	/**
	 * The south limit latitude in radians. Default 40 degrees.
	 */
	private double phi1 = phi0;

	/**
	 * The north limit latitude in radians. Default 40 degrees.
	 */
	private double phi2 = phi0;

	/**
	 * The cone constant.
	 */
	private transient double _n;

	/**
	 * The scale factor.
	 */
	private transient double F;

	/**
	 * The ordinate of the point of intersection of phi0.
	 */
	private transient double rho0;

	/**
	 * Default constructor for serialization, you must use
	 * setCentralLatitude() and setCentralLongitude() methods to initialize.
	 */
	public LxGisLambertProjection() {
		super();
	}

	/**
	 * Constructor of a Lambert projection.
	 * @param ellipsoid ellipsoid used for the projection.
	 */
	public LxGisLambertProjection(LxGisEllipsoid ellipsoid) {
		super(ellipsoid);
		initialize();
	}

	/**
	 * Sets the ellipsoid to define the projection, this
	 * information is required to proceed to a good projection.
	 * @param ellipsoid ellipsoid used for projection.
	 */
	public void setEllipsoid(LxGisEllipsoid ellipsoid) {
		super.setEllipsoid(ellipsoid);
		initialize();
	}

	/**
	 * Gets the central latitude parameter for the projection.
	 * Default value is 40 degrees.
	 * @return central latitude in radians.
	 * @see #setCentralLatitude(double)
	 */
	public double getCentralLatitude() {
		return phi0;
	}

	/**
	 * Sets the central latitude parameter for the projection.
	 * @param phi0 central latitude in radians.
	 * @see #getCentralLatitude()
	 */
	public void setCentralLatitude(double phi0) throws IllegalArgumentException {

		this.phi0 = phi0;

		if (phi1 > this.phi0)
			phi1 = this.phi0;
		if (phi2 < this.phi0)
			phi2 = this.phi0;

		initialize();
	}

	/**
	 * Gets the latitude for the intersection of projection.
	 * Default value is 40 degrees.
	 * @param direction negative for south intersection, positive for north
	 * intersection, 0 for the central latitude.
	 * @return projection intersection parameter for the projection. 
	 * @see #setSecantIntersectionLatitude(int, double)
	 */
	public double getSecantIntersectionLatitude(int direction) {
		if (direction < 0)
			return phi1;
		if (direction > 0)
			return phi2;
		return getCentralLatitude();
	}

	/**
	 * Sets the latitude for the intersection of projection.
	 * @param direction negative for south intersection, positive for north
	 * intersection, 0 for the central latitude.
	 * @param phi1 secant intersection parameter for the projection.
	 * @see #getSecantIntersectionLatitude(int)
	 */
	public void setSecantIntersectionLatitude(int direction, double phi1) throws IllegalArgumentException {

		if (direction < 0) {
			this.phi1 = phi1;
			if (phi2 < this.phi1)
				phi2 = this.phi1;
			initialize();
			return;
		}

		if (direction > 0) {
			this.phi2 = phi1;
			if (this.phi1 > this.phi2)
				this.phi1 = this.phi2;
			initialize();
			return;
		}

		setCentralLatitude(phi1);
	}

	/**
	 * Sets a new projection area in world coordinates.
	 * Use this method to define the projection in order to
	 * use a new offsetX/offsetY value and maximum projection distortion.
	 * @param minLon minimum longitude of the new area.
	 * @param minLat minimum latitude of the new area.
	 * @param maxLon maximum longitude of the new area.
	 * @param maxLat maximum latitude of the new area.
	 */
	public void setBounds(double minLon, double minLat, double maxLon, double maxLat) {
		double meanLongitude, meanLatitude, radiusLatitude;

		meanLongitude = (minLon + maxLon) / 2.0;
		meanLatitude = (minLat + maxLat) / 2.0;
		radiusLatitude = (maxLat - minLat) / 2.0;

		setCentralLongitude(meanLongitude);
		setSecantIntersectionLatitude(-1, meanLatitude - radiusLatitude);
		setSecantIntersectionLatitude(0, meanLatitude);
		setSecantIntersectionLatitude(1, meanLatitude + radiusLatitude);
	}

	/**
	 * Initialize the projection calculus for a range of (lon, lat).
	 */
	protected void initialize() {

		if (phi1 > phi2 || Math.abs(phi1 + phi2) < 1.e-6) {
			// Invalid bounds leave the previous parameters unchanged.
			return;
		}

		double temp, sinphi, cosphi;

		sinphi = Math.sin(phi1);
		cosphi = Math.cos(phi1);
		_n = sinphi;

		boolean secant = Math.abs(phi1 - phi2) > 1.e-6;

		if (isEllipsoidalModel()) {

			temp = msfn(sinphi, cosphi);
			sinphi = tsfn(phi1, sinphi);

			if (secant) {
				cosphi = Math.sin(phi2);
				double temp2 = msfn(cosphi, Math.cos(phi2));
				cosphi = tsfn(phi2, cosphi);
				_n = Math.log(temp / temp2) / Math.log(sinphi / cosphi);
			}
			F = temp * Math.pow(sinphi, -_n) / _n;
			if (Math.abs(Math.abs(phi0) - Math.PI / 2) < 1.e-6)
				rho0 = 0;
			else {
				rho0 = F * Math.pow(tsfn(phi0, Math.sin(phi0)), _n);
			}
		} else {
			if (secant) {
				_n = Math.log(cosphi / Math.cos(phi2))
					/ Math.log(Math.tan(Math.PI / 4 + .5 * phi2)
						/ Math.tan(Math.PI / 4 + .5 * phi1));
			}
			F = cosphi * Math.pow(Math.tan(Math.PI / 4 + .5 * phi1), _n) / _n;
			if (Math.abs(Math.abs(phi0) - Math.PI / 2) < 1.e-6) {
				rho0 = 0;
			} else {
				rho0 = F * Math.pow(Math.tan(Math.PI / 4 + .5 * phi0), -_n);
			}
		}

	}

	/**
	 * Performs the projection of geographic coordinate longitude,latitude into
	 * projected meter coordinate destd.
	 * <P>In the projected coordinate system, x are positive to the east and
	 * y to the north.</P>
	 *
	 * @param destd storage for the resulting projection operation.
	 * @param longitude in radians, positive to the east.
	 * @param latitude in radians, positive to the north.
	 */
	public void project(double longitude, double latitude, Point2D.Double destd) {

		if (getGeodesicConverter() != null) {
			destd.setLocation(longitude, latitude);
			getGeodesicConverter().convertFromWGS84(longitude, latitude, destd);
			longitude = destd.x;
			latitude = destd.y;
		}

		double r;
		if (Math.abs(Math.abs(latitude) - Math.PI / 2.) < 1.e-6) {
			if (latitude * _n <= 0)
				return;
			r = 0;
		} else {
			if (isEllipsoidalModel()) {
				r = Math.pow(tsfn(latitude, Math.sin(latitude)), _n);
			} else {
				r = Math.pow(Math.tan(Math.PI / 4. + .5 * latitude), -_n);
			}
			r *= F;
		}
		destd.x = _n * (longitude - _lam0);
		destd.y = _a * (rho0 - r * Math.cos(destd.x));
		destd.x = _a * (r * Math.sin(destd.x));

		// Apply false easting and northing value.
		destd.setLocation(destd.x + getFalseEasting(), destd.y + getFalseNorthing());
	}

	/**
	 * Performs an inverse projection of projected meter coordinates x, y to
	 * geographic coordinates stored in destd.
	 * <P> In the projected coordinate system, x are positive to the east and y to
	 * the north.</P>
	 * 
	 * @param destd storage for the resulting projection operation.
	 * @param x in projected meter, positive to the east.
	 * @param y in projected meter, positive to the north.
	 */
	public void inverseProject(double x, double y, Point2D.Double destd) {

		// Removes the false easting and northing values
		x = (x - getFalseEasting());
		y = (y - getFalseNorthing());

		destd.x = x / _a;
		destd.y = rho0 - y / _a;
		double rho = Math.sqrt(destd.x * destd.x + destd.y * destd.y);
		if (rho > 1.e-6) {
			double latitude; // in radians
			if (_n < 0.) {
				rho = -rho;
				destd.x = -destd.x;
				destd.y = -destd.y;
			}
			destd.x = _lam0 + Math.atan2(destd.x, destd.y) / _n;
			if (isEllipsoidalModel()) { // ellipsoid
				latitude = cphi2(Math.pow(rho / F, 1. / _n));
			} else { // sphere
				latitude = 2. * Math.atan(Math.pow(F / rho, 1. / _n)) - Math.PI / 2;
			}
			destd.y = latitude;
		} else { // point on the center of projection
			destd.x = _lam0;
			destd.y = _n < 0. ? -Math.PI / 2 : Math.PI / 2;
		}

		if (getGeodesicConverter() != null) {
			getGeodesicConverter().convertToWGS84(destd.x, destd.y, destd);
		}

	}

	/////////////////////////////////////////////////////////////////
	// LxGisSerializable interface methods
	/////////////////////////////////////////////////////////////////

	/**
	 * Performs the serialization of this object.
	 * @param w stream where the data must be written.
	 */
	public void writeObject(ObjectOutputStream w) throws IOException {
		super.writeObject(w);
		w.writeByte(_version);

		w.writeDouble(phi0);
		w.writeDouble(phi1);
		w.writeDouble(phi2);
	}

	/**
	 * Performs the unserialization of this object.
	 * @param r stream from where to read the data.
	 */
	public void readObject(ObjectInputStream r) throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {

		super.readObject(r);

		// Class version number, not used.
		r.readByte();

		phi0 = r.readDouble();
		phi1 = r.readDouble();
		phi2 = r.readDouble();
		initialize();
	}

	/**
	 * Registers this class for the LxGisSerialization.
	 */
	public static void registerClass() {
		LxGisSerializer.registerClass("LAM", LxGisLambertProjection.class);
	}

}
