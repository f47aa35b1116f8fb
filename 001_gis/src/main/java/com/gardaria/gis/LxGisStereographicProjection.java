/*
 * Converts longitude and latitude in radians to plane stereographic coordinates and back, using
 * either the spherical or the ellipsoidal formulas depending on isEllipsoidalModel. Only the
 * central latitude and the latitude of true scale are kept. initialize derives the transient mode
 * (north pole, south pole, equatorial or oblique) and cached constants such as k0 and the
 * conformal-centre sine and cosine from them. It must run again after either of them or the
 * ellipsoid changes, so the setters and readObject each call it. project optionally converts from
 * WGS84 first and adds the false easting and northing last, while inverseProject removes the
 * offsets first and converts back to WGS84 at the end.
 */
package com.gardaria.gis;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stereographic projection from spherical or ellispoidal heavens
 * onto different tangent planes
 *
 */

public class LxGisStereographicProjection extends LxGisProjection
{
    /**
     * Written after the superclass state by writeObject; readObject reads the byte and ignores its
     * value.
     */
    static final byte _version = 1;

    /** standard latitude of true scale. */
    private double lat_ts=Math.PI/2;

    /**
     * Caps both latitude fixed-point loops in inverseProject at ten passes.
     */
    private static final int MAX_ITER = 10;

    /** central latitude. */
    private double phi0=Math.PI/2;

    /** scale factor multiplied by the semi-major axis. */
    private transient double k0;

    /** central latitude sin. */
    private transient double sinphi0;

    /** central latitude cos. */
    private transient double cosphi0;

    /** conformal latitude of the centre for the ellipsoidal case. */
    private transient double chi1;

    /** sin of chi1. */
    private transient double sinChi1;

    /** cos of chi1. */
    private transient double cosChi1;

    //types

    /** Polar	*/
    public static final int NORTH_POLE   = 2;
    /**
     * getType derives these values from phi0 alone, and initialize stores the result in mode.
     */
    public static final int SOUTH_POLE   =-2;
    public static final int EQUATORIAL   = 0;
    public static final int OBLIQUE      = 1;

    /** current projection type. */
    private transient int mode=NORTH_POLE;


    /**
     * LxGisSerializer builds instances through this no-argument constructor, then restores them
     * with readObject. initialize is not called here, so k0 stays 0 until a setter or readObject
     * runs.
     */
    public LxGisStereographicProjection() { 
    }

    /**
     * initialize runs after the superclass has stored the ellipsoid, because it reads the
     * ellipsoid constants.
     */
    public LxGisStereographicProjection(LxGisEllipsoid e)
    {
       super(e);
       initialize();
    }

    public void setEllipsoid(LxGisEllipsoid e)
    {
       super.setEllipsoid(e);
       initialize();
    }

    /**
     *Sorts out the type.
     */
    public int getType() {
        // Uses a tolerance of 1e-6 radians and tests for the poles first. For example, phi0 =
        // -PI/2 gives SOUTH_POLE, 0 gives EQUATORIAL and 0.5 gives OBLIQUE.
        if (Math.abs(Math.abs(phi0)-Math.PI/2)<1e-6) {
            return (phi0<0 ? SOUTH_POLE : NORTH_POLE);
        } else if (Math.abs(phi0)<1e-6) {
            return EQUATORIAL;
        } else {
            return OBLIQUE;
        }
    }

    public double getCentralLatitude()
    {
        return phi0;
    }

    public void setCentralLatitude(double phi0)
    {
        this.phi0 = phi0;
        initialize();
    }

    public double getLatitudeTrueScale()
    {
        return this.lat_ts;
    }

    public void setLatitudeTrueScale(double lat_ts)
    {
        // The sign is dropped, so -1.0 is stored as 1.0.
        this.lat_ts = Math.abs(lat_ts);
        initialize();
    }

    public void setBounds(double left,double top,double right,double bottom)
    {
        // Centres the projection on the middle of the box and uses the middle latitude as the
        // true-scale latitude. For example, top 0.8 and bottom 1.0 give phi0 = 0.9 and lat_ts =
        // 0.9.
        setCentralLongitude((right+left)/2);
        setCentralLatitude((bottom+top)/2);
        setLatitudeTrueScale((bottom+top)/2);
    }

    /**
     * Initializes the projection calculations.
     */
    protected void initialize()   
    {
        double sinph0;

        // mode is transient and is set only here, so a change to phi0 that skips initialize would
        // leave the formulas out of step.
        mode=getType();  //confirm type is okay.  maybe uneccessary

        //spheroid case
        if (isEllipsoidalModel()) {
            switch (mode) {
            case NORTH_POLE:
            case SOUTH_POLE:
                // With true scale at the pole, k0 is 2/sqrt((1+e)^(1+e)(1-e)^(1-e)). Otherwise it
                // is cos(lat_ts)/sqrt(1-es sin^2 lat_ts) divided by tsfn at lat_ts.
                if (Math.abs(lat_ts-Math.PI/2)<1e-6) {

                    k0=2./Math.sqrt(Math.pow(1+_e,1+_e)*Math.pow(1-_e,1-_e));
                } else {
                    double siphts = Math.sin(lat_ts);
                    double cophits = Math.cos(lat_ts);
                    k0=cophits/Math.sqrt(1.-_es*siphts*siphts);
                    k0/=tsfn(lat_ts,siphts);
                }
                break;
            // The centre lies on the equator, so its conformal latitude is exactly 0 and its sine
            // and cosine are fixed.
            case EQUATORIAL:
                k0=2.;
                chi1=0.;
                cosChi1=1.;
                sinChi1=0.;
                break;
            case OBLIQUE:
                sinph0=Math.sin(phi0);
                // The conformal latitude of the centre is 2*atan(ssfn) - PI/2; project and
                // inverseProject reuse its sine and cosine.
                double chi0 = 2*Math.atan(ssfn(phi0,sinph0))-Math.PI/2.;

                cosChi1=Math.cos(chi0);
                chi1=chi0;
                sinChi1=Math.sin(chi1);
                // project later divides this factor by cosChi1 in the oblique formula.
                k0=2.*Math. cos(phi0)/
                    Math.sqrt(1.-_es*sinph0*sinph0);
                break;
            }
        } else {
            // Sphere: k0 is 2 unless a polar projection has true scale away from the pole. In that
            // case it is 1+sin(lat_ts), so lat_ts = PI/6 gives 1.5.
            k0=2.;
            switch (mode) {
            case NORTH_POLE:
            case SOUTH_POLE:
                if (Math.abs(lat_ts-Math.PI/2)>1e-6)
                    k0 = 1.+Math.sin(lat_ts);
                //sphere case
                break;
            case EQUATORIAL:
                k0 = 2.;
                //sphere case
                break;
            case OBLIQUE:
                // These two fields are filled only here, and only the spherical oblique branches
                // read them.
                cosphi0=Math.cos(phi0);
                sinphi0=Math.sin(phi0);
                k0 = 2.;
                //sphere case
                break;
            }
        }
        // Scaling by the semi-major axis puts projected values in the ellipsoid's linear units;
        // inverseProject divides by _a again.
        k0 *= _a;   
    }

    /**
     * Latitude calculations scall function.
     */
    private double ssfn(double phit,double sinphi)
    {
        // Computes tan(PI/4+phit/2)*((1-e sin)/(1+e sin))^(e/2). With e = 0 this is
        // tan(PI/4+phit/2), so 2*atan(...)-PI/2 returns phit unchanged.
        double esf = _e * sinphi;
        return(Math.tan(0.5 * (Math.PI/2 + phit)) *
               Math.pow((1.-esf)/(1.+esf), 0.5 *_e));
    }

    /**
     * Projects longitude/latitude (radians) to stereographic units
     *

     */
    public void project(double lam, double phi, Point2D.Double pCoord) 
    {
       	// The converter writes its result into pCoord, which is then read back as the longitude
       	// and latitude on the projection's datum.
       	if(getGeodesicConverter()!=null) {	 
		pCoord.setLocation(lam,phi);
		getGeodesicConverter().convertFromWGS84(lam,phi,pCoord);
		lam=pCoord.x;
		phi=pCoord.y;
	}

        // pCoord serves as scratch space; x now holds the longitude relative to the central
        // meridian.
        pCoord.x = lam; pCoord.y = phi;
        pCoord.x -= _lam0;
        double cosphi = Math.cos(pCoord.y);
        double sinphi = Math.sin(pCoord.y);
        double coslam = Math.cos(pCoord.x);
        double sinlam = Math.sin(pCoord.x);

        if (isEllipsoidalModel()) {
            double ts;

            switch (mode) {
            case OBLIQUE:
                // The variable first holds the conformal latitude; its cosine must be taken before
                // it is overwritten with the sine.
                double sinChi = 2*Math.atan(ssfn(pCoord.y,sinphi))-Math.PI/2;
                double cosChi = Math.cos(sinChi);
                sinChi = Math.sin(sinChi);
                // A = k0/(cosChi1*(1+sinChi1*sinChi+cosChi1*cosChi*coslam)).
                double A=k0/cosChi1/(1+sinChi1*sinChi+cosChi1*(cosChi*coslam));
                pCoord.x = A*cosChi*sinlam;
                pCoord.y = A*(cosChi1*sinChi-sinChi1*(cosChi*coslam));
                break;

            case EQUATORIAL:
                double chi = 2*Math.atan(ssfn(pCoord.y,sinphi))-Math.PI/2;
                double sinchi = Math.sin(chi);
                cosChi = Math.cos(chi);
                A = k0/(1+cosChi*coslam);
                pCoord.x = A*cosChi*sinlam;
                pCoord.y = A*sinchi;
                break;

            case SOUTH_POLE:
                // The south pole reuses the north formula with the latitude and its sine negated,
                // and y is not negated.
                ts = tsfn(-pCoord.y,-sinphi);
                ts *= k0;
                pCoord.x = ts*sinlam;
                pCoord.y = ts*coslam;
                break;

            case NORTH_POLE:
                ts = tsfn(pCoord.y,sinphi);
                ts *= k0;
                pCoord.x = ts*sinlam;
                // On the central meridian x is 0 and y = -ts, so that meridian runs downward from
                // the pole.
                pCoord.y =-ts*coslam;
                break;

            }
            //spheroid case
        } else {
            double P;
            switch (mode) {
            case SOUTH_POLE:
                // The north pole has no finite image here, so the method returns before the false
                // offsets are added.
                if (Math.abs(1-sinphi) < 1e-10)
                    return;
                // P = k0*cos(phi)/(1-sin(phi)), so the south pole itself (cos 0, sin -1) maps to
                // the origin.
                P = k0*cosphi/(1.-sinphi);
                pCoord.x = P*sinlam;
                pCoord.y = P*coslam;
                break;
            case NORTH_POLE:
                if (Math.abs(1+sinphi) < 1e-10)
                    return;
                // With k0 = 2a, the equator (phi = 0) maps to a circle of radius 2a around the
                // pole.
                P = k0*cosphi/(1.+sinphi);
                pCoord.x = P*sinlam;
                pCoord.y =  -P*coslam;
                break;
            case EQUATORIAL:
                // The denominator is zero at the antipode of the centre, where phi = 0 and lam -
                // lam0 = PI.
                double denom = 1.+cosphi*coslam;
                if (denom < 1e-10)
                    return;
                denom = k0/denom;
                pCoord.x = denom*cosphi*sinlam;
                pCoord.y = denom*sinphi;
                break;
            case OBLIQUE:
                // The denominator is 1 plus the cosine of the angular distance from the centre, so
                // it vanishes only at the antipode.
                denom = 1.+sinphi0*sinphi+cosphi0*cosphi*coslam;
                if (denom < 1e-10)
                    return;
                denom = k0/denom;
                pCoord.x = denom*cosphi*sinlam;
                pCoord.y = denom*(cosphi0*sinphi-sinphi0*cosphi*coslam);
                break;
            }
        }

        // Each branch that did not return early ends here with the false offsets added.
        pCoord.setLocation(pCoord.x+getFalseEasting(),pCoord.y+getFalseNorthing());
    }

    /**
     * Does the linear translation, then inverse projects to world coordinates.
     *

     */
    public void inverseProject(double x0, double y0,Point2D.Double pCoord)
    {
        // Offsets are removed before dividing by _a, and a = k0/_a keeps rho and a on the same
        // scale.
        double x = x0-getFalseEasting();
        double y = y0-getFalseNorthing();

        pCoord.x = x/_a;
        pCoord.y = y/_a;

        double a = k0/_a;
        double rho = Math.sqrt(pCoord.x*pCoord.x+pCoord.y*pCoord.y);

        if (isEllipsoidalModel()) {
            switch (mode) {
                // stereographic south pole special case
            case SOUTH_POLE:
                // Flips y and falls through, so the north-pole code serves both poles; the mode
                // check below restores the sign of the latitude.
                pCoord.y = -pCoord.y;
                // stereographic north pole special case
            case NORTH_POLE:
                // x is reused as t = rho/a.
                x = rho/a;
                double phi = 0;

                double con = _e/2;
                // Fixed-point iteration phi = PI/2 - 2*atan(t*((1-e sin phi)/(1+e sin
                // phi))^(e/2)), starting from 0 and stopping once two values differ by less than
                // 1e-10.
                for (int i=MAX_ITER; i>0; i--) {
                    double s = _e*Math.sin(phi);
                    double lati = Math.PI/2 - 2*Math.atan( x *
                                                    Math.pow((1.-s)/(1.+s),con));
                    if (Math.abs(lati-phi) < 1e-10) {
                        // At the pole (rho near 0) longitude is undefined and the central meridian
                        // is used. Otherwise atan2(x,-y) inverts x = ts*sin, y = -ts*cos.
                        pCoord.x = (Math.abs(rho) < 1e-10)?_lam0:Math.atan2(pCoord.x,-pCoord.y)+_lam0;
                        pCoord.y = mode==NORTH_POLE?lati:-lati;
                        break;
                    }
                    phi = lati;
                }
                // converged (or not): on to the datum conversion
                break;

                // Oblique and equator cases
            case EQUATORIAL:
            case OBLIQUE:
                // c is the angular distance from the centre. The conformal latitude chi falls back
                // to chi1 when rho is near 0, which avoids dividing by zero.
                double c = 2*Math.atan2(rho*cosChi1,a);
                double sinc = Math.sin(c); double cosc = Math.cos(c);

                double chi = Math.abs(rho)>=1e-10?Math.asin(
                                                         cosc*sinChi1+pCoord.y*sinc*cosChi1/(rho)):chi1;
                // Converts the conformal latitude back to a geodetic one by iterating phi =
                // 2*atan(tan(PI/4+chi/2)*((1+e sin)/(1-e sin))^(e/2)) - PI/2, seeded with chi.
                x = Math.tan(Math.PI/4+chi/2);
                y = _e/2;
                phi = chi;
                for (int i=MAX_ITER; i>0; i--) {
                    double s = _e *Math.sin(phi);
                    double lat = 2*Math.atan(x*Math.pow((1.+s)/(1.-s),y))-Math.PI/2;

                    if (Math.abs(lat-phi) < 1e-10) {
                        pCoord.x = (Math.abs(rho) < 1e-10)?_lam0:_lam0+
                            Math.atan2(pCoord.x*sinc,rho*cosChi1*cosc-
                                       pCoord.y*sinChi1*sinc);
                        pCoord.y = lat;
                        break;
                    }
                    phi = lat;
                }
                // converged (or not): on to the datum conversion
                break;
            }
        } else {
            // c = 2*atan(rho/a) is the angular distance from the centre on the sphere.
            double c = 2*Math.atan(rho/a);
            switch (mode) {
                // stereographic north pole special case
            case NORTH_POLE:
                // Flips y and falls through, so atan2(x,y) below inverts the north-pole form y =
                // -P*cos.
                pCoord.y = -pCoord.y;
                // stereographic south pole special case
            case SOUTH_POLE:
                pCoord.x = (Math.abs(pCoord.x)<1e-10 &&
                            Math.abs(pCoord.y)<1e-10)?_lam0:Math.atan2(pCoord.x,pCoord.y)+_lam0;
                // Example for the north pole with k0 = 2a: an equator point has rho = 2 and a = 2,
                // so c = PI/2 and asin(cos c) = 0. At rho near 0 the result is phi0, which is the
                // pole.
                pCoord.y = (Math.abs(rho) < 1e-10)?phi0:(mode==NORTH_POLE?Math.asin(Math.cos(c)):Math.asin(-Math.cos(c)));
                break;

                // Oblique and equator cases
            case EQUATORIAL:
                double sinc = Math.sin(c);double cosc = Math.cos(c);
                // The centre point maps straight back to latitude 0 on the central meridian.
                if ( Math.abs(rho) < 1e-10) {
                    pCoord.y = 0;
                    pCoord.x = _lam0;
                } else {
                    pCoord.y = Math.asin(pCoord.y*sinc/rho);
                    x = pCoord.x*sinc;
                    y = rho*cosc;
                    pCoord.x = (Math.abs(x) < 1e-10 && Math.abs(y) < 1e-10)?
                        _lam0:_lam0+Math.atan2(x,y);
                }
                break;
            case OBLIQUE:
                sinc = Math.sin(c);cosc = Math.cos(c);
                if ( Math.abs(rho) < 1e-10) {
                    pCoord.y = phi0;
                    pCoord.x = _lam0;
                } else {
                    y = rho*cosphi0*cosc-
                        pCoord.y*sinphi0*sinc;
                    x = pCoord.x*sinc;
                    // Latitude is asin(cos c*sin phi0 + y*sin c*cos phi0/rho). Longitude uses
                    // atan2 of the x and y values computed just above.
                    pCoord.y = Math.asin(cosc*sinphi0+pCoord.y*sinc*cosphi0/rho);
                    pCoord.x = (Math.abs(y) < 1e-10 && Math.abs(x) < 1e-10)?
                        _lam0:_lam0+Math.atan2(x,y);
                }
                break;
            }
        }

        // Mirrors the datum step in project, turning the result back into WGS84.
        if (getGeodesicConverter()!=null)
            getGeodesicConverter().convertToWGS84(pCoord.x,pCoord.y,pCoord);
    }

    /**
     * Transient fields are not written. The two doubles follow the superclass state and the
     * version byte, and readObject must read them in that order.
     */
    public void writeObject(ObjectOutputStream oos) throws IOException
    {
        super.writeObject(oos);
        oos.writeByte(_version);
        oos.writeDouble(lat_ts);
        oos.writeDouble(phi0);
    }

    public void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException,
        InstantiationException, IllegalAccessException
    {
        super.readObject(ois);
        ois.readByte();
        lat_ts=ois.readDouble();
        phi0=ois.readDouble();
        // Rebuilds the transient mode and constants from the restored latitudes and the ellipsoid.
        initialize();
    }

    public static void registerClass()
    {
        // LxGisSerializer packs these three characters into the integer code that it writes before
        // this class's state.
        LxGisSerializer.registerClass("STP",
                                      LxGisStereographicProjection.class);
    }

}
