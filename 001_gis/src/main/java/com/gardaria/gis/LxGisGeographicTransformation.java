package com.gardaria.gis;

/**
 * LxGisGeographicTransformation converts geodetic coordinates
 * to geocentric coordinates.
 *
 * <p>GCC coordinates are X, Y, and Z-axial coordinates measured from 
 * the center of the planet. This is handy for transforming from one 
 * spheroid to another.
 *
 * @see LxGisEllipsoid
*/

class LxGisGeographicTransformation {

  private double _a,_f,_c;
  private double _eps25;

/**
 * Creates a transformation on the given ellipsoid, or on WGS 84
 * when the ellipsoid is null.
 *
 * @param ellipsoid the ellipsoid giving the major axis and the
 * inverse flattening.
 */
  public LxGisGeographicTransformation(LxGisEllipsoid ellipsoid) {
    // A null ellipsoid falls back to WGS 84.
    if (ellipsoid==null)
      setEllipsoid(LxGisEllipsoid.WGS_1984);
    else
      setEllipsoid(ellipsoid);
  }

/**
 * setEllipsoid() sets the semimajor (or equatorial) axis, the inverse
 * flattening, the semiminor axis and a quarter of the eccentricity squared.
 */
  public void setEllipsoid(LxGisEllipsoid ellipsoid) {
    // Reads the package fields directly; _f is the inverse flattening.
    _a = ellipsoid._a;
    _f = ellipsoid._f;
    // Minor axis, computed with the same formula as LxGisEllipsoid._b.
    _c = _a * (1 - 1 / _f);
    // A quarter of e^2 = f(2 - f) with f = 1/_f. For WGS 84 this is about 0.0016736.
    _eps25 = .25 * (1 / _f * (2 - 1 / _f));
  }
/**
 * gdcToGcc() computes the geocentric coordinates in meters of a
 * geodetic point. GCC coordinates are X, Y, and Z-axial 
 * coordinates measured from the center of the planet.
 * The computed coordinates are placed in point.
 *
 * @param longitude Geodetic longitude expressed in radian 
 * (-PI to PI).
 * @param latitude Geodetic latitude expressed in radian 
 * (-PI/2 to PI/2).
 * @param altitude Elevation in meter above the ellipsoid.
 * @param point storage for the resulting X, Y and Z, in meter.
 */
  public void gdcToGcc(double longitude, double latitude, double altitude, double[] point) {
	double sinLatitude = Math.sin(latitude);
	double cosLatitude = Math.cos(latitude);
	double sinLatitude2 = sinLatitude * sinLatitude;
	/* normal radius of curvature; the square root of 1 - e^2 sin^2 is
	   approximated by one Newton step */
	double rn = _a / (0.25 - _eps25 * sinLatitude2 + 0.249998608869975
	    + (0.25 - _eps25 * sinLatitude2) / (0.25 - _eps25 * sinLatitude2 + 0.249998608869975));
	double r = rn + altitude;
	double x = r * cosLatitude * Math.cos(longitude);
	double y = r * cosLatitude * Math.sin(longitude);
	// (_c/_a)^2 = 1 - e^2 shortens the normal radius for Z only, and the altitude is added
	// unscaled.
	double z = (_c / _a * (_c / _a) * rn + altitude) * sinLatitude;
	point[0] = x;
	point[1] = y;
	point[2] = z;
	}

}
