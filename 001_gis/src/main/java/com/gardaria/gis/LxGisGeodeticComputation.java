package com.gardaria.gis;

/**
 * LxGisGeodeticComputation provides methods to perform geodetic computations.
 *
 * <p>The direct and inverse problems of geodesics on the ellipsoid
 * are solved iteratively.
 *
 * @see LxGisEllipsoid
*/

public class LxGisGeodeticComputation {

    /**
     * F holds the flattening itself; setEllipsoid converts it from the inverse.
     */
    private double A      = 0;          // Major (sometimes Semi-major) axis
    private double F      = 0;          // Flattening
    /**
     * S, FAZ and BAZ serve as inputs or outputs depending on the method, and both compute methods
     * use them as scratch before storing their final values.
     */
    private double S      = 0;          // Ellipsoidal distance
    private double FAZ    = 0;          // Forward azimuth
    private double BAZ    = 0;          // Back azimuth

    private double GLAT1  = 0;          // Latitude of point 1
    private double GLON1  = 0;          // Longitude of point 1
    private double GLAT2  = 0;          // Latitude of point 2
    private double GLON2  = 0;          // Longitude of point 2
 
/** Constructor for LxGisGeodeticComputation(), using the sphere.
  */
    public LxGisGeodeticComputation () {
    	// An inverse flattening of 1e6 gives F = 1e-6, a near-sphere.
    	setEllipsoid(6366707.019494, 1e6);
    }
    
/**
 * setEllipsoid() sets A, the semimajor (or equatorial) axis of the
 * ellipsoid, and F, the flattening, from its inverse.
 *
 * @param a  <br>The semimajor (or equatorial) axis of the ellipsoid. It is usually 
 *                  indicated with "a".
 * @param oneOverF <br>The inverse flattening. The flattening is the ratio of the difference of the 
 * 					semimajor and semiminor axes (a-b) to the semimajor axis a.
 *
 */    
    public void setEllipsoid(double a, double oneOverF) {
    	A = a;
    	// A oneOverF of 0 makes F infinite.
    	F = 1/oneOverF;
    }

/**
 * setEllipsoid() sets A, the semimajor (or equatorial) axis of the
 * ellipsoid, and F, the flattening.
 * 
 * It is used the definition given in the LxGisEllipsoid class.
 *
 * @param ellipsoid ellipsoid to give the semi-major axis and inverse flattening values.
 *
 */
  public void setEllipsoid(LxGisEllipsoid ellipsoid)
  {
    setEllipsoid(ellipsoid.getMajorAxis(), ellipsoid.getInverseFlattening());
  }
/**
 * setPoint1() sets the location of the first point to compute the geodesic.
 * Latitude and longitude are in radians.
 */
    public void setPoint1(double longitude, double latitude) {
    	// The argument order is longitude first, then latitude.
    	GLON1    = longitude;
    	GLAT1    = latitude;
    }
/**
 * setPoint2() sets the location of the second point to compute the geodesic.
 * Latitude and longitude are in radians.
 */
    public void setPoint2(double longitude, double latitude) {
    	GLON2    = longitude;
    	GLAT2    = latitude;
    }
/**
 * setLongitude1() sets the longitude of the first point to compute the geodesic.
 * Longitude is in radians.
 */
    public void setLongitude1(double r1) {
    	GLON1    = r1;
    }
/**
 * setLongitude2() sets the longitude of the second point to compute the geodesic.
 * Longitude is in radians.
 */
    public void setLongitude2(double r1) {
    	GLON2    = r1;
    }
/**
 * setLatitude1() sets the latitude of the first point to compute the geodesic.
 * Latitude is in radians.
 */
    public void setLatitude1(double r1) {
    	GLAT1    = r1;
    }
/**
 * setLatitude2() sets the latitude of the second point to compute the geodesic.
 * Latitude is in radians.
 */
    public void setLatitude2(double r1) {
    	GLAT2    = r1;
    }
/**
 * getLongitude1() gives the longitude of the first point to compute the geodesic.
 * Longitude is in radians.
 */
    public double getLongitude1() {
    	return GLON1;
    }
/**
 * getLongitude2() gives the longitude of the second point to compute the geodesic.
 * Longitude is in radians.
 */
    public double getLongitude2() {
    	return GLON2;
    }
/**
 * getLatitude1() gives the latitude of the first point to compute the geodesic.
 * Latitude is in radians.
 */
    public double getLatitude1() {
    	return GLAT1;
    }
/**
 * getLatitude2() gives the latitude of the second point to compute the geodesic.
 * Latitude is in radians.
 */
    public double getLatitude2() {
    	return GLAT2;
    }
/**
 * getDistance() gives the calculated ellipsoidal distance S.
 *
 * @return S, the distance.
 *
 */
    public double getDistance() {
    	return S;
    }
/**
 * setDistance() sets the ellipsoidal distance S used to calculate 
 * the location of the second point (from the first). Distance is in meters.
 *
 */
    public void setDistance(double r1) {
    		S = r1;
    }
/**
 * getForwardAzimuth() gives the calculated forward azimuth.
 * FAZ is in radian.
 *
 */
    public double getForwardAzimuth() {
    	return FAZ;
    }
/**
 * setForwardAzimuth() sets the forward azimuth used to calculate
 * the location of the second point. FAZ is in radian.
 *
 */
    public void setForwardAzimuth(double r1) {
    	FAZ = r1;
    }
/**
 * getBackwardAzimuth() gives the calculated backward azimuth.
 * BAZ is in radian.
 *
 */
    public double getBackwardAzimuth() {
    	return BAZ;
    }
    
/**
 * Iterative solution of the inverse geodetic problem.
 *
 */
public void computeGeodeticInverse(){
  // EPS   Convergence criterion in radians
  double EPS = 5e-14D;
  // Tangent of the reduced latitude. At ±PI/2 the cosine is near zero, so TU1 becomes huge.
  double TU1 = (1D-F) * Math.sin(GLAT1)/Math.cos(GLAT1);
  double TU2 = (1D-F) * Math.sin(GLAT2)/Math.cos(GLAT2);
  double CU1 = 1D/Math.sqrt(TU1*TU1+1D);
  double SU1 = CU1*TU1;
  double CU2 = 1D/Math.sqrt(TU2*TU2+1D);
  // S, BAZ and FAZ temporarily hold cos u1 cos u2, cos u1 sin u2 and sin u1 sin u2.
  S   = CU1*CU2;
  BAZ = S*TU2;
  FAZ = BAZ*TU1;
  double X   = GLON2-GLON1;
  double SX = 0,CX = 0,SY = 0,CY = 0,Y = 0;
  double SA = 0,C2A = 0,CZ = 0,E = 0,C = 0,D = 0;
  int I = 0;

  // At most 100 passes. If X has not settled by then, the last iterate is used.
  for (int iter=0; iter<100 ; iter++){
      SX  = Math.sin(X);
      CX  = Math.cos(X);
      TU1 = CU2 * SX;
      TU2 = BAZ - SU1 * CU2 * CX;
      SY  = Math.sqrt(TU1 * TU1 + TU2 * TU2);
      CY  = S * CX + FAZ;
      Y   = Math.atan2(SY,CY);
      // Identical points make SY zero, so SA is 0/0 and every result becomes NaN.
      SA  = S * SX / SY;
      C2A = -SA * SA + 1D;
      CZ  = FAZ + FAZ;
      // C2A is zero for a geodesic along the equator, and this guard avoids dividing by it.
      if (C2A > 0D) CZ  = -CZ / C2A + CY;
      E   = CZ * CZ * 2D - 1D;
      C   = ((-3D * C2A + 4D) * F + 4D) * C2A * F / 16D;
      D   = X;
      X   = (((E * CY * C + CZ) * SY * C + Y) * SA);
      X   = (1D - C) * X * F + GLON2 - GLON1;       
      if (Math.abs(D-X) <= EPS) break;
   }
  FAZ = Math.atan2(TU1,TU2);
  // Adding PI turns the azimuth at point 2 into the back azimuth, in [0, 2*PI]; FAZ stays in [-PI,
  // PI].
  BAZ = Math.atan2(CU1 * SX,(BAZ * CX - SU1 * CU2)) + Math.PI;
  X   = Math.sqrt((1D/(1D - F)/(1D - F) - 1D) * C2A + 1D) + 1D;
  X   = (X - 2D) / X;
  C   = 1D - X;
  C   = (X * X / 4D + 1D) / C;
  D   = (0.375D * X*X - 1D) * X;
  X   = E * CY;
  S   = 1D - E - E;
  // The distance is in the units of A, scaled by the minor axis A*(1-F).
  S   = ((((SY * SY * 4D - 3D) * S * CZ * D / 6D - X) *
        D / 4D + CZ) * SY * D + Y) * C * A * (1D-F);
   }
/**
 * test
 */
    private static void main(String[] args) {
    	// Round trip: the inverse result from Paris feeds the forward problem, which should
    	// reproduce the New York coordinates.
    	LxGisGeodeticComputation gdc = new LxGisGeodeticComputation();
    	LxGisGeodeticComputation gdcf = new LxGisGeodeticComputation();
    	// use WGS84
    	gdc.setEllipsoid(LxGisEllipsoid.WGS_1984);
    	gdcf.setEllipsoid(LxGisEllipsoid.WGS_1984);
      // Paris
        double glat1 = 48.88755D;
        double glon1 = 2.44638D;
      // New York
        double glat2 = 40.75471D;
        double glon2 = -74.10708D;
    	gdc.setPoint1(Math.toRadians(glon1), Math.toRadians(glat1));
    	gdc.setPoint2(Math.toRadians(glon2), Math.toRadians(glat2));
    	gdc.computeGeodeticInverse();
    	double fAz = gdc.getForwardAzimuth();
    	double distance = gdc.getDistance();
    	System.out.println("Paris to New York: "+(gdc.getDistance()/1000D)+" Km using WGS 84");
    	System.out.println("Forward Azimuth: "+Math.toDegrees(gdc.getForwardAzimuth()));
    	System.out.println("Backward Azimuth: "+Math.toDegrees(gdc.getBackwardAzimuth()));
    	gdcf.setPoint1(Math.toRadians(glon1), Math.toRadians(glat1));
    	gdcf.setForwardAzimuth(fAz);
    	gdcf.setDistance(distance);
    	gdcf.computeGeodeticForward();
    	System.out.println("New York longitude "+Math.toDegrees(gdcf.getLongitude2()));
    	System.out.println("New York latitude "+Math.toDegrees(gdcf.getLatitude2()));
	}

/**
 * Iterative solution of the direct geodetic problem.
 *
 */
	public void computeGeodeticForward(){
	  // EPS   Convergence criterion in radians
	  double EPS = 5e-14D;
	  int I  = 0;
	  double TU1 = (1D-F) * Math.sin(GLAT1)/Math.cos(GLAT1);
	  double SFAZ = Math.sin(FAZ);
	  double CFAZ = Math.cos(FAZ);
	  BAZ = 0D;
	  // Twice the arc from the equator to point 1, left at 0 when the heading is due east or west.
	  if (CFAZ != 0D) BAZ = 2D * Math.atan2(TU1, CFAZ);
	  double CU1 = 1D/Math.sqrt(TU1*TU1+1D);
	  double SU1 = CU1*TU1;
	  double SA = CU1*SFAZ;
	  double C2A = -SA*SA+1D;
	  double X=Math.sqrt((1D/(1D-F)/(1D-F)-1D)*C2A+1D)+1D;
	  X = (X-2D)/X;
	  double C = 1D-X;
	  C=(X*X/4D+1D)/C;
	  double D = (0.375D*X*X-1D)*X;
	  // First estimate of the arc on the auxiliary sphere: S divided by the minor axis and by C.
	  TU1 = S/(1D-F)/A/C;
	  double Y=TU1;
	  double SY = 0D,CY = 0D, CZ = 0D, E = 0D;
	  // At most 100 passes; after that the last Y is used.
	  for (int iter = 0 ; iter<100; iter++) 
	  {
	     SY = Math.sin(Y);
	     CY = Math.cos(Y);
	     CZ = Math.cos(BAZ + Y);
	     E = CZ*CZ*2D-1D;
	     C = Y;
	     X = E*CY;
	     Y = E+E-1D;
	     Y = (((SY*SY*4D-3D)*Y*CZ*D/6D+X)*D/4D-CZ)*SY*D+TU1;
	     if (Math.abs(Y-C) <= EPS) break;
	  }
	  // BAZ is reused as scratch here, and its final value is set at the end.
	  BAZ = CU1*CY*CFAZ-SU1*SY;
	  GLAT2 = Math.atan2((SU1*CY+CU1*SY*CFAZ),((1D-F)*Math.sqrt(SA*SA+BAZ*BAZ)));
	  double DLON = Math.atan2(SY*SFAZ,(CU1*CY-SU1*SY*CFAZ));
	  C = ((-3D*C2A+4D)*F+4D)*C2A*F/16D;
	  X = (((E*CY*C+CZ)*SY*C+Y)*SA);
	  // GLON2 is not wrapped into (-PI, PI].
	  GLON2 = GLON1+DLON-(1D-C)*X*F;
	  BAZ = Math.atan2(SA,BAZ) + Math.PI;
	   }


}
