package com.gardaria.gis;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The LxGisGeodesicConverter holds the parameters used to convert a
 * geodesic point between a datum and WGS84.
 * To convert to WGS84, use convertToWGS84(). To convert from WGS84,
 * use convertFromWGS84(), which applies the shifts tx, ty, tz with the
 * opposite sign.
 *
 * There are two conversion methodologies:
 * - conversion using the 7 parameter transformation.
 * - conversion using the Molodensky transformation.
 *
 * When using 7 parameter transformation, use the following fields:
 * - _qA (Spheroid Semi-Major Axis);
 * - _qE (Spheroid Eccentricity);
 * - _qTx (Delta x);
 * - _qTy (Delta y);
 * - _qTz (Delta z);
 * - _qEx (Epsilon x);
 * - _qEy (Epsilon y);
 * - _qEz (Epsilon z);
 * - _qK (scale factor).
 *
 * When using Molodensky Transformation, use the following fields:
 * - _qA (Spheroid Semi-Major Axis);
 * - _qE (Spheroid Eccentricity);
 * - _qTx (Delta x);
 * - _qTy (Delta y);
 * - _qTz (Delta z).
 *
 * Longitudes and latitudes are in radians.
 */

public class LxGisGeodesicConverter implements LxGisSerializable, Serializable{
  /**
   * Written first by writeObject; readObject discards this byte.
   */
  static final byte _version = 1;
  /**
   ED50 conversion, on the International 1924 ellipsoid.
   Methodology : Molodensky
   */
  public static final LxGisGeodesicConverter ED50_CONVERTER = new LxGisGeodesicConverter(LxGisGeodesicConverter.MOLODENSKY_TRANSFORM, LxGisEllipsoid.INTERNATIONAL_1924.getMajorAxis(), LxGisEllipsoid.INTERNATIONAL_1924.getEccentricity(), -83.39, -107.27, -122.07, 0, 0, 0, 000);
  /**
   NTF Transformation (France), on the Clarke 1880 ellipsoid.
   Methodology : Seven Param.
   */
  public static final LxGisGeodesicConverter NTF_CONVERTER = new LxGisGeodesicConverter(LxGisGeodesicConverter.SEVEN_PARAM_TRANSFORM, LxGisEllipsoid.CLARKE_1880.getMajorAxis(), LxGisEllipsoid.CLARKE_1880.getEccentricity(), -168, -60, 320, 0, 0, 0, 1);
  /**
   * Any other value of _transformationType falls to the default branch, which leaves result
   * unchanged.
   */
  public final static int ELLIPSOID_ONLY=0;
  public final static int SEVEN_PARAM_TRANSFORM=1;
  public final static int MOLODENSKY_TRANSFORM=2;

  protected int _transformationType=ELLIPSOID_ONLY;
  protected double _qA=0;
  protected double _qE=0;
  protected double _qTx=0;
  protected double _qTy=0;
  protected double _qTz=0;
  protected double _qEx=0;
  protected double _qEy=0;
  protected double _qEz=0;
  /**
   * _qK multiplies the whole rotated vector, so 1 means no scaling. Under SEVEN_PARAM_TRANSFORM a
   * value of 0 would collapse every point onto the shift.
   */
  protected double _qK=0;

  protected LxGisGeodesicConverter() {
  }

  /**
   Constructs a converter with the given transformation type, the
   semi-major axis and eccentricity of the datum ellipsoid, the shifts
   dx, dy, dz, the rotations ex, ey, ez and the scale factor k.
   */
  public LxGisGeodesicConverter(int transformationType, double a, double ee, double dx, double dy, double dz, double ex, double ey, double ez, double k) {
    _transformationType=transformationType;
    _qA=a;
    _qE=ee;
    _qTx=dx;
    _qTy=dy;
    _qTz=dz;
    _qEx=ex;
    _qEy=ey;
    _qEz=ez;
    _qK=k;
  }
  /**
   Molodensky transformation of a point from the source ellipsoid (a, f)
   to the target ellipsoid (a2, f2). The converted point is placed in result.
   */
  public void molodenskyTransform(double longitude, double latitude, Point2D.Double result, double f, double a, double f2, double a2, double dx, double dy, double dz) {
    //   f = source ellipsoid flattening
    //   a = source ellipsoid equatorial radius
    //   f2 = target ellipsoid flattening
    //   a2 = target ellipsoid equatorial radius
    //   dx = delta shift in x direction
    //   dy = delta shift in y direction
    //   dz = delta shift in z direction
    //   lam = longitude in radians
    //   phi = latitude in radians
    //da = target equatorial radius minus source equatorial radius
    //df = target ellipsoid flattening minus source ellipsoid flattening
    
    double lam = longitude;
    double phi= latitude;
    double da = a2 - a;
    double df = f2 - f;
    // f is the flattening itself, not its inverse, and B is the source minor axis.
    double B = a * (1 - f);
    double ee = 1 - (B * B) / (a * a);
    // R_n is the prime-vertical radius of curvature and R_m the meridian radius, both at the
    // latitude held in phi.
    double R_n = a / Math.sqrt(1 - ee * Math.sin(phi) * Math.sin(phi));
    double R_m = a * (1 - ee) / Math.pow(1 - ee * Math.sin(phi) * Math.sin(phi), 3.0 / 2.0);
    //find displacement in radians
    double rd_lon= 1/(R_n*Math.cos(phi))*(-dx * Math.sin(lam) + dy * Math.cos(lam));
    // Only the three shifts and the axis and flattening differences enter here. Rotations and
    // scale are not used, and heights are taken as zero.
    double rd_lat = 1/R_m*(-dx * Math.sin(phi) * Math.cos(lam) - dy * Math.sin(phi) * Math.sin(lam) + dz * Math.cos(phi) + (a * df + f * da) * Math.sin(2* phi));
    // The shifts are added to the input radians; the longitude is not wrapped.
    result.x =longitude+rd_lon;
    result.y =latitude+rd_lat;
  }
  /**
   Converts a geodesic point from the datum of this converter to the WGS84 datum.
   The converted point is placed in result; nothing is done for ELLIPSOID_ONLY.
   */
  public void convertToWGS84(double longitude, double latitude, Point2D.Double result) {
    double a1 = _qA; //semi-major axis of the source ellipsoid, in meters
    double e1 = _qE; //eccentricity of the source ellipsoid

    //target ellipsoid
    double a2 = 6378137.0; //semi-major axis  WGS_84_a = 6 378 137
    // Matches LxGisEllipsoid.WGS_1984.getEccentricity(), about 0.0818191908426, to the digits
    // shown.
    double e2 = 0.081819190843; //eccentricity of WGS 84

    double rad =0;
    double e1_2 = e1 * e1; //eccentricity squared of the source ellipsoid
    // Since b/a = sqrt(1 - e^2), this recovers the flattening. For WGS 84, 1 - sqrt(1 -
    // 0.00669438) ≈ 0.0033528.
    double f1 = 1 - Math.sqrt(1 - e1_2); //flattening of the source ellipsoid
    double e2_2 = e2 * e2; //eccentricity squared of the target ellipsoid
    double f2 = 1 - Math.sqrt(1 - e2_2); //flattening of the target ellipsoid
    switch (_transformationType) {
      case SEVEN_PARAM_TRANSFORM: {
        //ellipsoidal heights are taken as zero
        double phi1 = latitude;
        double lam1 = longitude;
        // Prime-vertical radius of the source ellipsoid, used to build geocentric X, Y, Z at zero
        // height.
        double N = a1 / Math.sqrt(1 - e1_2 * Math.sin(phi1) * Math.sin(phi1));
        double x1 = N * Math.cos(phi1) * Math.cos(lam1);
        double y1 = N * Math.cos(phi1) * Math.sin(lam1);
        double z1 = (1 - e1_2) * N * Math.sin(phi1);
        // Rotation by _qEx, _qEy, _qEz in small-angle form, scaled by _qK, then shifted by _qTx,
        // _qTy, _qTz.
        double px=_qTx+_qK*(x1+_qEz*y1-_qEy*z1);
        double py=_qTy+_qK*(-_qEz*x1+y1+_qEx*z1);
        double pz=_qTz+_qK*(_qEy*x1-_qEx*y1+z1);
        x1=px;
        y1=py;
        z1=pz;
        double p = Math.sqrt(x1 * x1 + y1 * y1);
        double lam2 = Math.atan2(y1, x1);
        // Starting latitude for the fixed-point iteration on the target ellipsoid.
        double phi2 = Math.atan2(z1, p * (1 - a2 * e2_2 / Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1)));
        // iterate to get target phi
        double tolerance = 0.00000000001;
        double minimum=1;
        // There is no iteration cap. The loop ends once successive latitudes differ by at most
        // 1e-11 radians, or once the difference is NaN, because NaN > tolerance is false.
        while (minimum > tolerance) {

          N = a2 / Math.sqrt(1 - e2_2 * Math.sin(phi2) * Math.sin(phi2));
          rad = Math.atan(z1 / p / (1 - N * e2_2 * Math.cos(phi2) / p));
          minimum = Math.abs(rad - phi2);
          phi2 = rad;
        }
        // The loop body runs at least once because minimum starts at 1, so rad always holds a
        // computed latitude here.
        double lat2 = rad;
        result.x =lam2;
        result.y =lat2;
        break;
      }
      case MOLODENSKY_TRANSFORM:
        // Receives flattenings derived from the eccentricities, not the eccentricities themselves.
        molodenskyTransform(longitude, latitude, result, f1, a1, f2, a2, _qTx, _qTy, _qTz);
        break;
      default:
        //do nothing, ellipsoid only
        break;
    }
  }

  /**
   Converts a geodesic point from the WGS84 datum to the datum of this converter.
   The converted point is placed in result; nothing is done for ELLIPSOID_ONLY.
   */
  public void convertFromWGS84(double longitude, double latitude, Point2D.Double result) {

    double a1 = 6378137.0; //semi-major axis  WGS_84_a = 6 378 137
    double e1 = 0.081819190843; //eccentricity of WGS 84
    //target ellipsoid
    double a2 = _qA; //semi-major axis of the target ellipsoid, in meters
    double e2 = _qE; //eccentricity of the target ellipsoid

    double rad =0;
    double e1_2 = e1 * e1; //eccentricity squared of the source ellipsoid
    double f1 = 1 - Math.sqrt(1 - e1_2); //flattening of the source ellipsoid
    double e2_2 = e2 * e2; //eccentricity squared of the target ellipsoid
    double f2 = 1 - Math.sqrt(1 - e2_2); //flattening of the target ellipsoid
    //a1 = source ellipsoid equatorial radius
    //a2 = target ellipsoid equatorial radius
    //phi1 = source ellipsoid geodetic latitude in radians
    //lam1 = source ellipsoid geodetic longitude in radians
    //phi2 = target ellipsoid geodetic latitude in radians
    //lam2 = target ellipsoid geodetic longitude in radians
    switch (_transformationType) {
      case SEVEN_PARAM_TRANSFORM: {
        //ellipsoidal heights are taken as zero
        double phi1 = latitude;
        double lam1 = longitude;
        double N = a1 / Math.sqrt(1 - e1_2 * Math.sin(phi1) * Math.sin(phi1));
        double x1 = N * Math.cos(phi1) * Math.cos(lam1);
        double y1 = N * Math.cos(phi1) * Math.sin(lam1);
        double z1 = (1 - e1_2) * N * Math.sin(phi1);
        // Shifts are negated and rotation signs flipped, and these are applied to the WGS 84
        // geocentric point.
        double px=-_qTx+_qK*(x1-_qEz*y1+_qEy*z1);
        double py=-_qTy+_qK*(_qEz*x1+y1-_qEx*z1);
        double pz=-_qTz+_qK*(-_qEy*x1+_qEx*y1+z1);
        x1=px;
        y1=py;
        z1=pz;
        double p = Math.sqrt(x1 * x1 + y1 * y1);
        double lam2 = Math.atan2(y1, x1);
        double phi2 = Math.atan2(z1, p * (1 - a2 * e2_2 / Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1)));
        // iterate to get target phi
        double tolerance = 0.00000000001;
        double minimum=1;
        while (minimum > tolerance) {

          N = a2 / Math.sqrt(1 - e2_2 * Math.sin(phi2) * Math.sin(phi2));
          rad = Math.atan(z1 / p / (1 - N * e2_2 * Math.cos(phi2) / p));
          minimum = Math.abs(rad - phi2);
          phi2 = rad;
        }
        double lat2 = rad;
        result.x =lam2;
        result.y =lat2;
        break;
      }
      case MOLODENSKY_TRANSFORM:
        // Source and target ellipsoids are swapped relative to convertToWGS84, and the shifts
        // change sign.
        molodenskyTransform(longitude, latitude, result, f1, a1, f2, a2, -_qTx, -_qTy, -_qTz);
        break;
      default:
      //do nothing, ellipsoid only
        break;
    }

  }
  /**
   * The write order must match the read order in readObject exactly.
   */
  public void writeObject(ObjectOutputStream out) throws IOException {
    out.writeByte(_version);
    out.writeInt(_transformationType);
    out.writeDouble(_qA);
    out.writeDouble(_qE);
    out.writeDouble(_qTx);
    out.writeDouble(_qTy);
    out.writeDouble(_qTz);
    out.writeDouble(_qEx);
    out.writeDouble(_qEy);
    out.writeDouble(_qEz);
    out.writeDouble(_qK);

  }

  /**
   * The leading version byte is read and discarded; the remaining values follow the order of
   * writeObject.
   */
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    in.readByte();
    _transformationType = in.readInt();
    _qA = in.readDouble();
    _qE = in.readDouble();
    _qTx = in.readDouble();
    _qTy = in.readDouble();
    _qTz = in.readDouble();
    _qEx = in.readDouble();
    _qEy = in.readDouble();
    _qEz = in.readDouble();
    _qK = in.readDouble();
  }

  public static void registerClass() {
    LxGisSerializer.registerClass("GCV",LxGisGeodesicConverter.class);
  }

}
