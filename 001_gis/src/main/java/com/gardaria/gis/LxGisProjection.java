package com.gardaria.gis;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 
 * Base class for all projection which transform geographical coordinates 
 * (<i>longitude</i> \ <i>latitude</i>) into (<i>x</i> \ <i>y</i>) coordinates.
 */
public abstract class LxGisProjection implements LxGisSerializable, Serializable {

	// Variables globales de la classe.

	// some constants used and defined in derivated projections
	static final double EPS = 1.0e-6;

	// utile pour calcul de phi2 par exemple
	static final double TOL = 1.e-10;

	// on ecrit la version du format d'enregistrement des donnees.
	// si le format change, alors, on ecrit une nouvelle version
	static final byte _version = 1;

	private static boolean _JLooxGisOKTestDone = false;

	// parameters and variables used in derivated class
	double _a, _b, _es, _e, _lam0, _fn, _fe;

	LxGisGeodesicConverter _converter;

	/**
	 * Creates a projection with no ellipsoid. Call {@link #setEllipsoid(LxGisEllipsoid) setEllipsoid()}
	 * when you want to associate an ellipsoid to it.
	 */
	public LxGisProjection() {

		// Only the first projection constructed runs new LxGisData(); later constructions skip it.
		if (_JLooxGisOKTestDone == false) {
			_JLooxGisOKTestDone = true;
			new LxGisData();
		}

		_converter = null;
		_fn = 0;
		_fe = 0;
	}

	/**
	 * Creates a projection and sets a specifc ellipsoid.
	 * 
	 * @param ell ellipsoid object that will be used for projecting coordinates.
	 */
	public LxGisProjection(LxGisEllipsoid ell) {
		this();
		setEllipsoid(ell);
	}

	/**
	 * Sets ellipsoid used for transforming coordinates.
	 * 
	 * @param ell ellipsoid object, defines semi-major and semi-minor axis.
	 */
	public void setEllipsoid(LxGisEllipsoid ell) {
		_a = ell._a;
		_b = ell._b;
		// Squared eccentricity. Example: a = 2 and b = 1 give es = 0.75 and e ≈ 0.866.
		_es = 1. - _b * _b / (_a * _a);
		_e = Math.sqrt(_es);
	}

	/**
	 * Returns ellipsoid used by this projection.
	 */
	public LxGisEllipsoid getEllipsoid() {
		// Rebuilds the ellipsoid from a and the inverse flattening 1 / (1 - b / a). With a = 2 and
		// b = 1 this is 2; for a sphere (b = a) it is infinite.
		return new LxGisEllipsoid(_a, 1 / (1 - _b / _a));
	}

	/**
	 * Transforms coordinate from a long / lat point to an x-y point.
	 *
	 * @param longitude longitude of a point.
	 * @param latitude latitude of a point.
	 * @param xy x (absisse) and y (ordinate) world coordinates of the input point.
	 */
	public abstract void project(double longitude, double latitude, Point2D.Double xy);

	/**
	 * Transforms coordinate from a x-y point into a long / lat point.
	 * Is the inverse operation of {@link #project(double, double, java.awt.geom.Point2D.Double)}.
	 *
	 * @param x x (absisse) world coordinate of a point.
	 * @param y y (ordinate) world coordinate of a point.
	 * @param longlat longitude and latitude of a point.
	 */
	public abstract void inverseProject(double x, double y, Point2D.Double longlat);

	/**
	 * Writes projection into a stream. This method is used encode projection into a file.
	 * You should never have to call it.
	 */
	public void writeObject(ObjectOutputStream s) throws IOException {
		// The field order here must match readObject exactly.
		s.writeByte(_version);
		s.writeDouble(_a);
		s.writeDouble(_b);
		s.writeDouble(_es);
		s.writeDouble(_e);
		s.writeDouble(_lam0);
		s.writeDouble(_fn);
		s.writeDouble(_fe);

		if (_converter != null) {
			s.writeBoolean(true);
			_converter.writeObject(s);
		}
		else
			s.writeBoolean(false);
	}

	/**
	 * Reads projection from a stream. This method is used to decode projection from a file.
	 * You should never have to call it.
	 */
	public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// The version byte is read and ignored.
		s.readByte();
		_a = s.readDouble();
		_b = s.readDouble();
		_es = s.readDouble();
		_e = s.readDouble();
		_lam0 = s.readDouble();
		_fn = s.readDouble();
		_fe = s.readDouble();

		// When no converter follows, the current _converter is left unchanged.
		boolean isConverter = s.readBoolean();
		if (isConverter) {
			_converter = new LxGisGeodesicConverter();
			_converter.readObject(s);
		}
	}

	/**
	 * Sets north-south offset (false northing).
	 */
	public void setFalseNorthing(double fn) {
		_fn = fn;
	}

	/**
	 * Returns north-south offset (parallels).
	 */
	public double getFalseNorthing() {
		return _fn;
	}

	/**
	 * Sets east-west offset (false easting).
	 */
	public void setFalseEasting(double fe) {
		_fe = fe;
	}

	/**
	 * Returns east-west offset (meridian).
	 */
	public double getFalseEasting() {
		return _fe;
	}

	/**
	 * Sets a geodesic converter. Use one if you want use for your projection another ellipsoid.
	 */
	public void setGeodesicConverter(LxGisGeodesicConverter coordConv) {
		_converter = coordConv;
	}

	/**
	 * Returns geodesic converter used for current data.
	 */
	public LxGisGeodesicConverter getGeodesicConverter() {
		return _converter;
	}

	/**
	 * Sets center longitude of the projection.
	 */
	public void setCentralLongitude(double lam0) {
		_lam0 = lam0;
	}

	/**
	 * Returns central longitude.
	 */
	public double getCentralLongitude() {
		return _lam0;
	}

	boolean isEllipsoidalModel() {
		return true;
	}

	final double msfn(double sinphi, double cosphi) {
		// Example: at latitude 0 this is 1.
		return cosphi / Math.sqrt(1. - sinphi * sinphi * _es);
	}

	final double tsfn(double phi, double sinphi) {
		double denom = sinphi * _e;
		// Example: at phi = 0, both the tangent and the eccentricity factor are 1, so the result
		// is 1.
		return Math.tan(.5 * (Math.PI / 2 - phi)) / Math.pow((1. - denom) / (1. + denom), .5 * _e);
	}

	/**
	 * Inverts tsfn by fixed-point iteration, starting from the spherical solution. Example: for ts
	 * = 1 the initial estimate is already 0 and the first pass stops.
	 */
	final double cphi2(double ts) {
		int ntry = 0;
		double dphi = 1;
		double eccnth = 0.5 * _e;
		double eccnts;
		double con;

		// initial estimate of latitude
		double phi = Math.PI/2 - 2. * Math.atan(ts);
	
		// The loop runs at most 17 times. If dphi is still above TOL, the last estimate is
		// returned without error.
		do {
			double sinphi = Math.sin(phi);
			eccnts = _e * sinphi;
			con = (1. - eccnts) / (1. + eccnts);
			dphi = (Math.PI / 2) - 2. * Math.atan(ts * (Math.pow(con, eccnth))) - phi;
			phi += dphi;
		} while ((ntry++ <= 15) && (Math.abs(dphi) > TOL));
		return phi;
	}
}
