package com.gardaria.gis;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** This class is the implementation of the Universal Transverse Mercator
  * projection. This projection is a variant of the Transverse Mercator projection,
  * which means that the parameters for the projection are the same for every
  * Universal Transverse Mercator projection, so that the only thing the user has to
  * take care of is the zone and the datum (LxGisEllipsoid).
  */
public class LxGisUniversalTransverseMercatorProjection extends LxGisTransverseMercatorProjection {
  /**
    * Creates a default LxGisUniversalTransverseMercatorProjection (undefined zone).
    */
  public LxGisUniversalTransverseMercatorProjection() {
	  super();
  }
  /**
    * Creates a LxGisUniversalTransverseMercatorProjection that uses a given ellipsoid (undefined zone).
    */
  public LxGisUniversalTransverseMercatorProjection(LxGisEllipsoid ell) {
	  super(ell);
  }


  /**
    * Sets the ellipsoid and initializes other fields accordingly.
    * The zone does not change.
    */
  public void setEllipsoid(LxGisEllipsoid ell) {
	super.setEllipsoid(ell);
	// 0.9996 is the fixed UTM scale factor on the central meridian and 500000 the false easting in
	// metres. Both are reapplied after every ellipsoid change.
	initialize(0.9996, 500000.);
  }

  /**
    * Sets the zone to a new value, and adapt the central meridian of the projection consequently.
    */

  public void setZone(int z) {
    if (z > 0 && z <= 60) {
      super.setZone(z);
      // Central meridian in radians, at 6 degrees per zone: zone 31 gives 0.5*pi/30, which is 3
      // degrees east. An out-of-range zone only prints a message and changes nothing.
      _lam0 = (z - 30.5) * (Math.PI/30);
    } else System.out.println("Invalid zone : must be between 1 and 60");
  }
  /**
    * Returns the zone, adjusted between 1 and 60, or computes the zone
    * if none was set before.
    */

  public int getZone() {
	int zone = super.getZone();
    if (zone <= 0 || zone > 60) {
      // This derives the zone from the central meridian: 3 degrees gives floor(0.5)+30 = 30, hence
      // zone 31. The floor-based modulo keeps the result in 0..59 for western longitudes too, and
      // wraps 180 degrees to zone 1.
      double tmp = Math.floor(_lam0 * (180./Math.PI/6.)) + 30;
      zone = (int)(tmp - 60. * Math.floor(tmp/60.)) + 1;
    }
    return zone;
  }
  /**
   * Writes this projection to an ObjectOutputStream.
   * @param out the ObjectOutputStream to which this object is written.
   */
  public void writeObject(ObjectOutputStream out) throws IOException {
	  super.writeObject(out);
  }
  /**
   * Reads an instance of this class from an ObjectInputStream. The
   * state of the object is restored from the stream.
   * @param in the ObjectInputStream from which this object
   * is read.
   */
  public void readObject(ObjectInputStream in) throws IOException,
	ClassNotFoundException, IllegalAccessException, InstantiationException {
	  super.readObject(in);
	  // The same UTM constants are reapplied once the stored fields are read back.
	  initialize(.9996, 500000.);
  }
  /**
   * Register serialization method.
   */
  public static void registerClass() {
    LxGisSerializer.registerClass("UTM", LxGisUniversalTransverseMercatorProjection.class);
  }
}
