/*
 * Implements Mercator forward and inverse mapping on the inherited ellipsoid, central longitude
 * and false easting and northing, with the latitude of true scale as the one extra stored
 * parameter. initialize derives a scale factor that multiplies both projected axes. It reruns
 * whenever the ellipsoid, the true-scale latitude or the deserialized state changes. When a
 * geodesic converter is set, project first converts its input from WGS84, and inverseProject
 * converts its result back to WGS84.
 */
package com.gardaria.gis;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LxGisMercatorProjection extends LxGisProjection {

    static final byte _version = 1;
    
    /**
     * Scale factor at the true-scale latitude, multiplied by _a. It is transient because
     * initialize rebuilds it from the other state.
     */
    private transient double _k0;
    private double _lat_ts;
    
    public LxGisMercatorProjection() { }
    public LxGisMercatorProjection(LxGisEllipsoid e) {
        super(e);
        initialize();
    }
    
    public void setEllipsoid(LxGisEllipsoid e) {
        super.setEllipsoid(e);
        initialize();
    }
    
    public double getLatitudeTrueScale() {
        return _lat_ts;
    }
    
    public void setLatitudeTrueScale(double lat_ts) {
        // A negative latitude is stored as its magnitude before the scale is recomputed.
        _lat_ts = Math.abs(lat_ts);
        initialize();
    }

    public void writeObject(ObjectOutputStream o)
        throws IOException {
        super.writeObject(o);
        o.writeByte(_version);
        o.writeDouble(_lat_ts);
    }
    
    public void readObject(ObjectInputStream i)
        throws IOException, ClassNotFoundException,
               InstantiationException, IllegalAccessException {
        super.readObject(i);
        // The parent's fields come first, then this class's version byte, which is read but not
        // checked.
        i.readByte();
        _lat_ts = i.readDouble();
        // Needed because _k0 is transient and is not restored by reading.
        initialize();
    }
    
    public static void registerClass() {
        LxGisSerializer.registerClass("MEP",
            LxGisMercatorProjection.class);
    }

    /**
     * Centers the projection on the box: x from -0.2 to 0.4 gives a central longitude of 0.1, and
     * the mid y becomes the true-scale latitude.
     */
    public void setBounds(double minx, double miny, double maxx, double maxy) {
        setCentralLongitude((minx+maxx)/2.0);
        setLatitudeTrueScale((miny+maxy)/2.0);
    }
    
    protected void initialize() {
        if(isEllipsoidalModel()) {
            _k0 = msfn(Math.sin(_lat_ts),Math.cos(_lat_ts));
        }
        else {
            _k0 = Math.cos(_lat_ts);
        }
        _k0 *= _a;
    }
    
    public void project(double lam, double phi, Point2D.Double p) {
        if(getGeodesicConverter() != null) {
            p.setLocation(lam,phi);
            getGeodesicConverter().convertFromWGS84(lam,phi,p);
            lam = p.getX();
            phi = p.getY();
        }
        
        p.x = (lam-_lam0)*_k0;
        if(isEllipsoidalModel())
            p.y = -Math.log(tsfn(phi,Math.sin(phi)));
        else
            p.y = Math.log(Math.tan(Math.PI/4+.5*phi));
        p.y *= _k0;
        
        p.setLocation(p.x+getFalseEasting(),
                      p.y+getFalseNorthing());
    }

    public void inverseProject(double east, double north, Point2D.Double p) {
        // first, de-falsify the point
        east -= getFalseEasting();
        north -= getFalseNorthing();
        
        p.x = east/_k0+_lam0;
        p.y = Math.exp(-north/_k0);
        if(isEllipsoidalModel())
            p.y = cphi2(p.y);
        else
            p.y = Math.PI/2-2*Math.atan(p.y);
        
        if(getGeodesicConverter() != null) {
            getGeodesicConverter().convertToWGS84(p.x,p.y,p);
        }
    }
    
}
