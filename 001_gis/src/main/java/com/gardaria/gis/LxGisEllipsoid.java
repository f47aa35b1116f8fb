package com.gardaria.gis;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * LxGisEllipsoid represents an ellipsoid for geographic units.
 *
 * An ellipsoid is defined by two values:
 * - Major (sometimes called semimajor) Axis (a),
 * - Inverse Flattening (f).
 *
 * Other parameters are derived from these two values:
 * - Minor (sometimes called semiminor) Axis (b),
 * - Eccentricity and Eccentricity Square.
 */

public class LxGisEllipsoid implements LxGisSerializable, Serializable {
  /**
   * Written as the first byte by writeObject; readObject consumes this byte without checking its
   * value.
   */
  static final byte _version = 1;
  // pre-defined ellipsoid data
  /**
   * Ellipsoid for a sphere, with radius 6366707.019494 meters
   */
  public static final LxGisEllipsoid SPHERE = new LxGisEllipsoid(6366707.019494, 1e6);
  /**
   * Clarke 1880 ellipsoid
   */
  public static final LxGisEllipsoid CLARKE_1880 = new LxGisEllipsoid(6378249.1450, 293.4663);
  /**
   International Ellipsoid
   */
  public static final LxGisEllipsoid INTERNATIONAL_1909 = new LxGisEllipsoid(6378388, 297);
  /**
   International 1924. Also known as Hayford Ellipsoid.
   */
  public static final LxGisEllipsoid INTERNATIONAL_1924 = new LxGisEllipsoid(6378388, 297);
  /**
   SGS 1985 ellipsoid.
   */
  public static final LxGisEllipsoid SGS_1985 = new LxGisEllipsoid(6378136, 298.257);
  /**
   The Geodetic Reference System 67 ellipsoid (GRS 67).
   */
  public static final LxGisEllipsoid GRS_1967 = new LxGisEllipsoid(6378160, 298.247167427);
  /**
   The Geodetic Reference System 80 ellipsoid (GRS 80).
   */
  public static final LxGisEllipsoid GRS_1980 = new LxGisEllipsoid(6378137, 298.257222101);
  /**
   WGS 60 ellipsoid (World Geodetic System 1960).
   */
  public static final LxGisEllipsoid WGS_1960 = new LxGisEllipsoid(6378165, 298.3);
  /**
   WGS 66 ellipsoid (World Geodetic System 1966).
   */
  public static final LxGisEllipsoid WGS_1966 = new LxGisEllipsoid(6378145, 298.25);
  /**
   WGS 72 ellipsoid (World Geodetic System 1972).
   */
  public static final LxGisEllipsoid WGS_1972 = new LxGisEllipsoid(6378135, 298.26);
  /**
   WGS 84 ellipsoid (World Geodetic System 1984). The ellipsoid of reference.
   */
  public static final LxGisEllipsoid WGS_1984 = new LxGisEllipsoid(6378137, 298.257223563);

  double _a;
  /**
   * _f holds the inverse flattening, not the flattening; a value of 0 makes 1/_f infinite.
   */
  double _f;
  /**
   * _b is derived and never serialized, so the constructor and readObject must compute it the same
   * way.
   */
  double _b;

  LxGisEllipsoid() {
    // Same parameters as SPHERE: an inverse flattening of 1e6 keeps 1/_f finite, and the minor
    // axis comes out about 6.37 m shorter than the major one.
    this(6366707.019494, 1e6);
  }

  /**
   * Constructs an ellipsoid with the given major axis and inverse flattening
   */
  public LxGisEllipsoid(double a, double f) {
    _a = a;
    _f = f;
    // For WGS 84, 6378137 * (1 - 1/298.257223563) ≈ 6356752.314 m.
    _b = _a * (1 - 1 / _f);
  }

  public double getMajorAxis() {
    return _a;
  }

  public double getMinorAxis() {
    return _b;
  }

  public double getInverseFlattening() {
    return _f;
  }

  public double getEccentricitySquared() {
    // Equals f(2 - f) with f = 1/_f. For WGS 84 this is about 0.00669438, giving an eccentricity
    // of about 0.0818191908.
    return 1 - (_b / _a) * (_b / _a);
  }

  public double getEccentricity() {
    return Math.sqrt(getEccentricitySquared());
  }

  public void writeObject(ObjectOutputStream out) throws IOException {
    out.writeByte(_version);
    out.writeDouble(_a);
    out.writeDouble(_f);
  }

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    // Consumes the version byte so the two doubles line up with what writeObject wrote.
    in.readByte();
    _a = in.readDouble();
    _f = in.readDouble();
    // Recomputes the minor axis, which writeObject does not store.
    _b = _a * (1 - 1 / _f);
  }

  public static void registerClass() {
    LxGisSerializer.registerClass("ELL",
                                  LxGisEllipsoid.class);
  }
}
