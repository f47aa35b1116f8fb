package com.gardaria.gis;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Transverse Mercator projection on an ellipsoid, with the scale factor _k0 along the central
 * meridian and the latitude of origin on the equator. The series are the usual ones in powers of
 * the eccentricity (to e^6 for the meridian arc, to the sixth power of the distance from the
 * central meridian across it): a few millimetres within a UTM zone.
 */
public class LxGisTransverseMercatorProjection extends LxGisProjection {

    static final byte _version = 1;

    /**
     * Scale factor on the central meridian, and the zone. No initialisers on purpose: a subclass
     * (UTM) sets them from setEllipsoid, which LxGisProjection(ell) calls before the field
     * initialisers of this class would run, so an initialiser would overwrite its values. A scale
     * of 0 means none was set yet: setEllipsoid then takes 1.
     */
    private double _k0;
    private int _zone;

    /**
     * Derived from the ellipsoid by initialize, so not serialized: the second eccentricity
     * squared, the coefficients of the meridian arc, and e1 of the footpoint latitude series.
     */
    private transient double _ep2, _m0, _m2, _m4, _m6, _e1;

    public LxGisTransverseMercatorProjection() { }
    public LxGisTransverseMercatorProjection(LxGisEllipsoid e) {
        super(e);
    }

    public void setEllipsoid(LxGisEllipsoid e) {
        super.setEllipsoid(e);
        initialize(_k0 == 0. ? 1. : _k0, getFalseEasting());
    }

    public void setZone(int zone) {
        _zone = zone;
    }

    /**
     * Returns the zone given to setZone, 0 when none was set.
     */
    public int getZone() {
        return _zone;
    }

    /**
     * Sets the scale factor and the false easting, and recomputes the series from the ellipsoid.
     * The false northing is kept. Example on WGS84: _m0 = 0.99832429.
     */
    void initialize(double scaleFactor, double falseEasting) {
        _k0 = scaleFactor;
        setFalseEasting(falseEasting);
        double e4 = _es*_es, e6 = e4*_es;
        _ep2 = _es/(1.-_es);
        _m0 = 1.-_es/4.-3.*e4/64.-5.*e6/256.;
        _m2 = 3.*_es/8.+3.*e4/32.+45.*e6/1024.;
        _m4 = 15.*e4/256.+45.*e6/1024.;
        _m6 = 35.*e6/3072.;
        double s = Math.sqrt(1.-_es);
        _e1 = (1.-s)/(1.+s);
    }

    /**
     * Length of the meridian from the equator to the latitude phi, in the ellipsoid's unit.
     */
    private double mlfn(double phi) {
        return _a*(_m0*phi-_m2*Math.sin(2.*phi)+_m4*Math.sin(4.*phi)-_m6*Math.sin(6.*phi));
    }

    public void writeObject(ObjectOutputStream o)
        throws IOException {
        super.writeObject(o);
        o.writeByte(_version);
        o.writeDouble(_k0);
        o.writeInt(_zone);
    }

    /**
     * The read order mirrors writeObject; initialize then rebuilds the transient series.
     */
    public void readObject(ObjectInputStream i)
        throws IOException, ClassNotFoundException,
               InstantiationException, IllegalAccessException {
        super.readObject(i);
        i.readByte();
        _k0 = i.readDouble();
        _zone = i.readInt();
        initialize(_k0, getFalseEasting());
    }

    public static void registerClass() {
        LxGisSerializer.registerClass("TMP", LxGisTransverseMercatorProjection.class);
    }

    /**
     * The converter runs first so the formulas see datum coordinates. With A the longitude
     * difference times cos(phi), T = tan^2(phi) and C = e'^2 cos^2(phi), x and y are series in A.
     */
    public void project(double lam, double phi, Point2D.Double p) {
        if(getGeodesicConverter() != null) {
            p.setLocation(lam,phi);
            getGeodesicConverter().convertFromWGS84(lam,phi,p);
            lam = p.getX();
            phi = p.getY();
        }

        double sinphi = Math.sin(phi);
        double cosphi = Math.cos(phi);
        double n = _a/Math.sqrt(1.-_es*sinphi*sinphi);
        double t = sinphi*sinphi/(cosphi*cosphi);
        double c = _ep2*cosphi*cosphi;
        double a = (lam-_lam0)*cosphi;
        double a2 = a*a;

        p.x = _k0*n*a*(1.+a2/6.*(1.-t+c+a2/20.*(5.-18.*t+t*t+72.*c-58.*_ep2)));
        p.y = _k0*(mlfn(phi)+n*Math.tan(phi)*a2*(.5+a2/24.*(5.-t+9.*c+4.*c*c
                   +a2/30.*(61.-58.*t+t*t+600.*c-330.*_ep2))));

        p.setLocation(p.x+getFalseEasting(),
                      p.y+getFalseNorthing());
    }

    /**
     * Mirror of project: from the footpoint latitude phi1, where the meridian arc equals the
     * northing, series in D = easting / (N1 k0) give the latitude and longitude. The converter is
     * applied last.
     */
    public void inverseProject(double east, double north, Point2D.Double p) {
        // first, de-falsify the point
        east -= getFalseEasting();
        north -= getFalseNorthing();

        double mu = north/_k0/(_a*_m0);
        double e2 = _e1*_e1, e3 = e2*_e1, e4 = e2*e2;
        double phi1 = mu+(1.5*_e1-27.*e3/32.)*Math.sin(2.*mu)+(21.*e2/16.-55.*e4/32.)*Math.sin(4.*mu)
                      +151.*e3/96.*Math.sin(6.*mu)+1097.*e4/512.*Math.sin(8.*mu);

        double sinphi = Math.sin(phi1);
        double cosphi = Math.cos(phi1);
        double tanphi = sinphi/cosphi;
        double w = 1.-_es*sinphi*sinphi;
        double n = _a/Math.sqrt(w);
        double r = _a*(1.-_es)/(w*Math.sqrt(w));
        double t = tanphi*tanphi;
        double c = _ep2*cosphi*cosphi;
        double d = east/(n*_k0);
        double d2 = d*d;

        p.y = phi1-n*tanphi/r*d2*(.5-d2/24.*(5.+3.*t+10.*c-4.*c*c-9.*_ep2
                  -d2/30.*(61.+90.*t+298.*c+45.*t*t-252.*_ep2-3.*c*c)));
        p.x = _lam0+d*(1.-d2/6.*(1.+2.*t+c-d2/20.*(5.-2.*c+28.*t-3.*c*c+8.*_ep2+24.*t*t)))/cosphi;

        if(getGeodesicConverter() != null) {
            getGeodesicConverter().convertToWGS84(p.x,p.y,p);
        }
    }
}
