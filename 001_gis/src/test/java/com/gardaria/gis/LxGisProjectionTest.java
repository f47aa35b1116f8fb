/*
 * Tests the projection classes by projecting longitudes and latitudes given in radians to planar
 * metres, comparing with expected coordinates, then inverting back through the shared check
 * helper. The lambert93, southPolar and utm31 helpers return a newly configured instance on each
 * call, so a setter used in one test never reaches another. Other tests cover datum shifting
 * through a geodesic converter, geodetic to geocentric conversion, the inverse and direct geodesic
 * problems, world/screen mapping with its change events, and serialization round trips through
 * LxGisSerializer, whose stream begins with a three-char class tag.
 */
package com.gardaria.gis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** Projections, datum shift, geodesic, world/screen mapping and projection persistence (issue 4). */
public class LxGisProjectionTest {
  /**
   * Converts degrees to radians. Projections take and return angles in radians, so lon * D goes in
   * and p.x / D comes back out as degrees.
   */
  static final double D = Math.PI / 180;
  static final LxGisEllipsoid WGS84 = LxGisEllipsoid.WGS_1984;

  /**
   * Conic projection on GRS 1980 with origin at 3°E 46.5°N and secant latitudes 44° and 49°, the
   * two latitudes told apart by the first argument, plus the false easting and northing.
   */
  static LxGisLambertProjection lambert93() {
    LxGisLambertProjection l = new LxGisLambertProjection(LxGisEllipsoid.GRS_1980);
    l.setCentralLongitude(3 * D);
    l.setCentralLatitude(46.5 * D);
    l.setSecantIntersectionLatitude(-1, 44 * D);
    l.setSecantIntersectionLatitude(1, 49 * D);
    l.setFalseEasting(700000);
    l.setFalseNorthing(6600000);
    return l;
  }

  /**
   * South polar stereographic on WGS 84 with true scale at 71°S and central longitude 70°; the
   * 6,000,000 m offsets keep coordinates around the pole positive.
   */
  static LxGisStereographicProjection southPolar() {
    LxGisStereographicProjection s = new LxGisStereographicProjection(WGS84);
    s.setCentralLatitude(-90 * D);
    s.setLatitudeTrueScale(-71 * D);
    s.setCentralLongitude(70 * D);
    s.setFalseEasting(6000000);
    s.setFalseNorthing(6000000);
    return s;
  }

  /**
   * Zone 31 has its central meridian at 3°E, which is why the check at longitude 3 expects exactly
   * the 500000 m false easting.
   */
  static LxGisUniversalTransverseMercatorProjection utm31() {
    LxGisUniversalTransverseMercatorProjection u = new LxGisUniversalTransverseMercatorProjection(WGS84);
    u.setZone(31);
    return u;
  }

  /** Projects (lon, lat) in degrees into a fresh point, checks x and y, then that the inverse gives the input back. */
  static void check(LxGisProjection pr, double lon, double lat, double x, double y, double tol) {
    Point2D.Double p = new Point2D.Double();
    pr.project(lon * D, lat * D, p);
    assertEquals(x, p.x, tol);
    assertEquals(y, p.y, tol);
    // p.x and p.y are passed as values, so writing the inverse result into the same point does not
    // disturb the inputs.
    pr.inverseProject(p.x, p.y, p);
    assertEquals(lon, p.x / D, 1e-6); // 0.1 m: a datum shift drops the height
    assertEquals(lat, p.y / D, 1e-6);
  }

  @Test
  public void projectsPublishedValuesAndBack() {
    // Mercator easting is a times longitude: 6378137 × (π / 180) = 111319.491 m for 1°E.
    check(new LxGisMercatorProjection(WGS84), 1, 45, 111319.491, 5591295.919, 1e-3);
    check(lambert93(), 2.35, 48.85, 652301.565, 6861302.726, 1e-3);
    // The looser 1e-2 tolerance matches the two decimals of these expected values.
    check(southPolar(), 120, -75, 7255380.79, 7053389.56, 1e-2);
    check(utm31(), 3, 45, 500000.00, 4982950.40, 1e-2);
    check(utm31(), 2.35, 48.85, 452314.891, 5410984.888, 1e-3);
    Point2D.Double p = new Point2D.Double();
    // Identity copies its input unchanged, with no degree-to-radian conversion.
    new LxGisIdentityProjection().project(12.5, -3.25, p);
    assertEquals(new Point2D.Double(12.5, -3.25), p);
    // Lambert-93 to UTM 31 through longitude/latitude, as LxGisReprojectable does.
    lambert93().inverseProject(652301.565, 6861302.726, p);
    // The inverse leaves radians in p, which go straight into the UTM projection; the result must
    // match the direct UTM check above to within 1 mm.
    utm31().project(p.x, p.y, p);
    assertEquals(452314.891, p.x, 1e-3);
    assertEquals(5410984.888, p.y, 1e-3);
  }

  @Test
  public void transverseMercatorKeepsUtmConstantsAndOwnDefaults() {
    // UTM's scale and easting are set during the parent constructor; the no-arg form gets them from setEllipsoid.
    LxGisUniversalTransverseMercatorProjection u = new LxGisUniversalTransverseMercatorProjection();
    u.setEllipsoid(WGS84);
    u.setZone(31);
    u.setFalseNorthing(10000000); // southern hemisphere, kept across setEllipsoid
    u.setEllipsoid(WGS84);
    // Mirrored across the equator, the same point is expected at the false northing minus the
    // northern value, and at the same easting.
    check(u, 3, -45, 500000.00, 10000000 - 4982950.40, 1e-2);
    assertEquals(31, u.getZone());
    // A plain transverse Mercator has scale 1 and no false easting: 1/0.9996 of UTM's distances.
    check(new LxGisTransverseMercatorProjection(WGS84), 0, 45, 0, 4982950.40 / 0.9996, 1e-2);
  }

  @Test
  public void datumShiftWithConverter() {
    LxGisGeodesicConverter ntf = LxGisGeodesicConverter.NTF_CONVERTER;
    Point2D.Double p = new Point2D.Double();
    ntf.convertToWGS84(2.35 * D, 48.85 * D, p); // NTF to WGS84 near Paris: about -2.60" and -0.25"
    assertEquals(-2.60, (p.x / D - 2.35) * 3600, 0.01);
    assertEquals(-0.25, (p.y / D - 48.85) * 3600, 0.01);

    // Each projection is paired with a point in the row of at below; the south polar one needs a
    // southern point.
    LxGisProjection[] all = { lambert93(), new LxGisMercatorProjection(WGS84), southPolar(), utm31() };
    double[][] at = { { 2.35, 48.85 }, { 2.35, 48.85 }, { 120, -75 }, { 2.35, 48.85 } };
    for (int i = 0; i < all.length; i++) {
      LxGisProjection pr = all[i];
      Point2D.Double plain = new Point2D.Double(), ntfll = new Point2D.Double();
      // The reference is built by hand: a shift from WGS 84 to NTF, then a projection with no
      // converter installed. With the converter installed, the same output must then come from the
      // WGS 84 input alone.
      ntf.convertFromWGS84(at[i][0] * D, at[i][1] * D, ntfll);
      pr.project(ntfll.x, ntfll.y, plain);
      pr.setGeodesicConverter(ntf);
      // project takes WGS84 and shifts first; inverseProject gives WGS84 back.
      check(pr, at[i][0], at[i][1], plain.x, plain.y, 1e-3);
      // An ellipsoid-only converter writes nothing: the projection must still use its input.
      Point2D.Double alone = new Point2D.Double();
      // Without a converter, projecting the unshifted input gives the reference for the
      // ellipsoid-only case.
      pr.setGeodesicConverter(null);
      pr.project(at[i][0] * D, at[i][1] * D, alone);
      pr.setGeodesicConverter(new LxGisGeodesicConverter(LxGisGeodesicConverter.ELLIPSOID_ONLY, 0, 0, 0, 0, 0, 0, 0, 0, 1));
      check(pr, at[i][0], at[i][1], alone.x, alone.y, 1e-6);
    }
  }

  @Test
  public void geodeticToGeocentricGivesXyz() {
    LxGisGeographicTransformation t = new LxGisGeographicTransformation(null); // WGS 84
    double[] p = new double[3];
    // On the equator at the prime meridian, X equals the semi-major axis 6378137 m, and Y and Z
    // are zero.
    t.gdcToGcc(0, 0, 0, p);
    assertArrayEquals(new double[] { 6378137, 0, 0 }, p, 1e-3);
    // At the pole, Z equals the semi-minor axis 6356752.314 m.
    t.gdcToGcc(0, 90 * D, 0, p);
    assertArrayEquals(new double[] { 0, 0, 6356752.314 }, p, 1e-3);
    t.gdcToGcc(2.35 * D, 48.85 * D, 100, p);
    assertArrayEquals(new double[] { 4201539.398, 172423.833, 4779673.700 }, p, 1e-3);
  }

  @Test
  public void geodesicFlindersPeakToBuninyong() {
    LxGisGeodeticComputation g = new LxGisGeodeticComputation();
    g.setEllipsoid(LxGisEllipsoid.GRS_1980);
    // Degrees, minutes and seconds are summed into decimal degrees, and the southern latitudes are
    // negated as a whole.
    double lon1 = 144 + 25 / 60. + 29.52440 / 3600, lat1 = -(37 + 57 / 60. + 3.72030 / 3600);
    double lon2 = 143 + 55 / 60. + 35.38390 / 3600, lat2 = -(37 + 39 / 60. + 10.15610 / 3600);
    g.setPoint1(lon1 * D, lat1 * D);
    g.setPoint2(lon2 * D, lat2 * D);
    g.computeGeodeticInverse();
    assertEquals(54972.271, g.getDistance(), 1e-3);
    // The forward azimuth of 306°52'05.37" comes back negative, so 360 is subtracted from the
    // expected value.
    assertEquals(306 + 52 / 60. + 5.37 / 3600 - 360, g.getForwardAzimuth() / D, 1e-5);
    assertEquals(127 + 10 / 60. + 25.07 / 3600, g.getBackwardAzimuth() / D, 1e-5);
    // Point 2 is cleared so the direct problem has to rebuild it from point 1, the distance and
    // the forward azimuth left in g by the inverse step.
    g.setPoint2(0, 0);
    g.setDistance(54972.271);
    g.computeGeodeticForward();
    assertEquals(lon2, g.getLongitude2() / D, 1e-7);
    assertEquals(lat2, g.getLatitude2() / D, 1e-7);
  }

  @Test
  public void transformationMapsWorldAndScreen() {
    LxGisTransformation t = new LxGisTransformation(1, 0, 0);
    final StringBuilder ids = new StringBuilder();
    // Records the event IDs in order so the last assertion can check which setters fired.
    t.addLxGisTransformationListener(new LxGisTransformationListener() {
      public void transformationChanged(LxGisTransformationEvent e) {
        ids.append(e.getID());
      }
    });
    // Each of the five setters below fires one event, 0 for a scale change and 1 for an offset
    // change. The point and bounds setters fire none, which gives the five-character string.
    t.setScaleX(2);
    t.setWorldOffsetX(10);
    t.setScreenOffsetX(5);
    t.setScaleY(-1);
    t.setScreenOffsetY(500);
    t.setWorldPoint(3, 0);
    // Screen x = (world x + world offset) × scale + screen offset = (3 + 10) × 2 + 5 = 31.
    assertEquals(31, t.getScreenX());
    t.setScreenPoint(31, 400);
    // Inverting: world x = (31 − 5) / 2 − 10 = 3, and world y = (400 − 500) / −1 = 100.
    assertEquals(3, t.getWorldX(), 1e-9);
    assertEquals(100, t.getWorldY(), 1e-9);
    t.setWorldBounds(new LxGisWorldBounds.Double(0, 0, 50, 100));
    assertEquals(400, t.getScreenY());
    // The screen size is the bounds times the absolute scales: 50 × 2 = 100 and 100 × 1 = 100.
    assertEquals(100, t.getScreenWidth());
    assertEquals(100, t.getScreenHeight());
    assertEquals("01101", ids.toString()); // SCALE_CHANGED, OFFSET_CHANGED as each setter runs
  }

  /**
   * Writes the object with LxGisSerializer into memory and returns a stream over those bytes,
   * which roundTrip and tag both read from.
   */
  static ObjectInputStream written(Object o) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(b);
    LxGisSerializer.writeObject(o, out);
    out.close();
    return new ObjectInputStream(new ByteArrayInputStream(b.toByteArray()));
  }

  static Object roundTrip(Object o) throws Exception {
    return LxGisSerializer.readObject(written(o));
  }

  static String tag(Object o) throws Exception {
    // The serializer starts with a three-char tag naming the class; this returns that tag.
    ObjectInputStream in = written(o);
    return "" + in.readChar() + in.readChar() + in.readChar();
  }

  @Test
  public void projectionsReadBackProjectAsBefore() throws Exception {
    // A non-default ellipsoid, central meridian and converter, so the round trip has to carry all
    // three.
    LxGisTransverseMercatorProjection tm = new LxGisTransverseMercatorProjection(LxGisEllipsoid.CLARKE_1880);
    tm.setCentralLongitude(2 * D);
    tm.setGeodesicConverter(LxGisGeodesicConverter.NTF_CONVERTER);
    LxGisProjection[] all = { new LxGisMercatorProjection(WGS84), lambert93(), southPolar(), utm31(), tm };
    for (LxGisProjection pr : all) {
      LxGisProjection back = (LxGisProjection) roundTrip(pr);
      assertSame(pr.getClass(), back.getClass());
      Point2D.Double p = new Point2D.Double();
      // The reference comes from the original; check then requires the copy to project identically
      // and to invert back to 4°E 60°S.
      pr.project(4 * D, -60 * D, p);
      check(back, 4, -60, p.x, p.y, 1e-6);
    }
    assertSame(LxGisGeodesicConverter.class, roundTrip(LxGisGeodesicConverter.NTF_CONVERTER).getClass());
    // Each class under its own tag, the new one included.
    assertEquals("GCV ELL MEP TMP UTM", tag(LxGisGeodesicConverter.NTF_CONVERTER) + " " + tag(WGS84) + " " + tag(all[0]) + " "
        + tag(tm) + " " + tag(all[3]));
  }

  @Test
  public void ellipsoidAndStereographicBounds() {
    // GRS 1967: 1/f = 298.247167427, so b = 6356774.516 m.
    assertEquals(6356774.516, LxGisEllipsoid.GRS_1967.getMinorAxis(), 1e-3);
    // setBounds centres on the middle of the area, as its siblings do.
    LxGisStereographicProjection s = new LxGisStereographicProjection(WGS84);
    // The area spans longitudes −10° to 10° and latitudes 40° to 60°, so its middle is (0, 50°).
    // That centre is neither polar nor equatorial, which gives an oblique type.
    s.setBounds(-10 * D, 40 * D, 10 * D, 60 * D);
    assertEquals(0, s.getCentralLongitude(), 1e-12);
    assertEquals(50 * D, s.getCentralLatitude(), 1e-12);
    assertEquals(LxGisStereographicProjection.OBLIQUE, s.getType());
  }
}
