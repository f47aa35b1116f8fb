/*
 * Stores a straight world-space segment as a box (minimum corner, width and height) plus one flag
 * per axis that says which end of the box the first endpoint sits on, so the box also serves as
 * the segment's world bounds. The three nested variants keep that box in double, float or int
 * precision and rebuild the endpoints from box and flags on demand. Each variant writes and reads
 * its fields in the same order after a version byte. Each reprojects by sending both endpoints
 * through the old projection's inverse and the new projection's forward mapping. Drawing maps both
 * endpoints to screen through the view's transformation.
 */
package com.gardaria.gis;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class LxGisLine implements LxGisComponent, LxGisReprojectable {

    static final byte _version = 1;
    Object _id = null;
    Object _status = null;

    /**
     * The base type refuses to copy itself; only the nested variants build copies, from their
     * endpoints.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    
    /**
     * Retrieves the ID of the line
     */
    public Object getID() { return _id; }
    /**
     * Assigns the ID of the line
     */
    public void setID(Object id) { _id = id; }

    /**
     * Retrieves the status of the line
     */
    public Object getStatus() { return _status; }
    /**
     * Assigns the status of the line
     */
    public void setStatus(Object status) { _status = status; }

    /**
     * Returns the squared distance, so thresholds must be squared too: the segment (0,0)-(3,0) and
     * the point (3,4) give 16, not 4.
     */
    public double getDistance(LxGisWorldPoint wp) {
        return Line2D.ptSegDistSq(getX1(),getY1(),getX2(),getY2(),wp.getX(),wp.getY());
    }

    public abstract LxGisWorldBounds getBounds();
    public void draw(LxGisView v) {
        LxGisTransformation t = v.getTransformation();
        // The transformation holds one current point, so each endpoint's screen x and y must be
        // read before the next setWorldPoint call replaces it.
        t.setWorldPoint(getX1(),getY1());
        int x1 = t.getScreenX();
        int y1 = t.getScreenY();
        t.setWorldPoint(getX2(),getY2());
        int x2 = t.getScreenX();
        int y2 = t.getScreenY();
        Graphics g = v.getGisGraphics();
        Object status = getStatus();
        Color c = null;
        // Only a Color status changes the pen; a null status or any other status draws in the
        // current color.
        if(status instanceof Color) {
            c = g.getColor();
            g.setColor((Color)status);
        }
        v.getGisGraphics().drawLine(x1,y1,x2,y2);
        // Puts back the earlier color so that later drawing on the shared graphics is not tinted
        // by this line's status.
        if(c != null)
            g.setColor(c);
    }

    public abstract double getX1();
    public abstract double getY1();
    public abstract double getX2();
    public abstract double getY2();

    public abstract void writeObject(ObjectOutputStream o)
        throws IOException;

    public abstract void readObject(ObjectInputStream i)
        throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException;

    public abstract void reProject(LxGisProjection oldProj, LxGisProjection newProj);

    static public class Double extends LxGisLine
        implements LxGisWorldBounds {
        
        /**
         * Minimum corner and non-negative extents of the segment's box, also returned as its world
         * bounds.
         */
        double _x,_y,_w,_h;
        /**
         * A flag is true when the first endpoint lies on the maximum side of that axis.
         */
        boolean _invertedx,_invertedy;

        public Double() { }

        public Double(double x1, double y1, double x2, double y2) {
            _x = Math.min(x1,x2);
            _y = Math.min(y1,y2);
            _w = Math.abs(x2-x1);
            _h = Math.abs(y2-y1);
            // For (5,1)-(2,4) this gives _x=2, _y=1, _w=3, _h=3, _invertedx true and _invertedy
            // false, so getX1 returns 2+3=5 and getY1 returns 1+0=1. When both ends share a
            // coordinate the flag is set, but the extent is zero, so the endpoints are unchanged.
            _invertedx = (_x == x2);
            _invertedy = (_y == y2);
        }

        public Object clone() throws CloneNotSupportedException {
            return new LxGisLine.Double(_x+(_invertedx?_w:0),_y+(_invertedy?_h:0),
                              _x+(_invertedx?0:_w),_y+(_invertedy?0:_h));
        }

        public double getX1() { return _x+(_invertedx?_w:0); }
        public double getY1() { return _y+(_invertedy?_h:0); }
        public double getX2() { return _x+(_invertedx?0:_w); }
        public double getY2() { return _y+(_invertedy?0:_h); }
        
        /**
         * Returns the line itself, so the bounds change whenever reProject or readObject rewrites
         * the fields.
         */
        public LxGisWorldBounds getBounds() {
            return this;
        }

        public double getX() { return _x; }
        public double getY() { return _y; }
        public double getWidth () { return _w; }
        public double getHeight() { return _h; }

        /**
         * "DLO" is the tag this type is stored under.
         */
        public static void registerClass() {
            LxGisSerializer.registerClass("DLO",
                LxGisLine.Double.class);
        }
        
        public void readObject(ObjectInputStream i)
            throws IOException, ClassNotFoundException,
                   InstantiationException, IllegalAccessException {
            // Consumes the version byte without inspecting its value, so the fields that follow
            // line up with what writeObject wrote.
            i.readByte();
            
            // Fields must be read in exactly the order writeObject writes them: corner, extents,
            // then the two flags.
            _x = i.readDouble();
            _y = i.readDouble();
            _w = i.readDouble();
            _h = i.readDouble();
            _invertedx = i.readBoolean();
            _invertedy = i.readBoolean();
        }
        public void writeObject(ObjectOutputStream o)
        throws IOException {
            o.writeByte(_version);
            
            o.writeDouble(_x);
            o.writeDouble(_y);
            o.writeDouble(_w);
            o.writeDouble(_h);
            o.writeBoolean(_invertedx);
            o.writeBoolean(_invertedy);
        }

        public void reProject(LxGisProjection oldProj, LxGisProjection newProj) {
            // One point object is reused for both steps; its values are copied into locals before
            // each call overwrites it.
            Point2D.Double p = new Point2D.Double();
            
            // Both endpoints are computed from the current fields before any field is reassigned,
            // because getX2 and getY2 read the old box and flags.
            oldProj.inverseProject(getX1(),getY1(),p);
            newProj.project(p.getX(),p.getY(),p); 
            double x1 = p.getX(), y1 = p.getY();
            
            oldProj.inverseProject(getX2(),getY2(),p);
            newProj.project(p.getX(),p.getY(),p);
            
            double x2 = p.getX(), y2 = p.getY();
            // Rebuilds the box and flags the same way the constructor does.
            _x = Math.min(x1,x2);
            _y = Math.min(y1,y2);
            _w = Math.abs(x2-x1);
            _h = Math.abs(y2-y1);
            _invertedx = (_x == x2);
            _invertedy = (_y == y2);
        }

    }

    static public class Float extends LxGisLine
        implements LxGisWorldBounds {
        
        float _x,_y,_w,_h;
        boolean _invertedx,_invertedy;

        public Float() { }

        public Float(float x1, float y1, float x2, float y2) {
            _x = Math.min(x1,x2);
            _y = Math.min(y1,y2);
            _w = Math.abs(x2-x1);
            _h = Math.abs(y2-y1);
            _invertedx = (_x == x2);
            _invertedy = (_y == y2);
        }

        public Object clone() throws CloneNotSupportedException {
            return new LxGisLine.Float(_x+(_invertedx?_w:0),_y+(_invertedy?_h:0),
                             _x+(_invertedx?0:_w),_y+(_invertedy?0:_h));
        }

        /**
         * Float storage is widened to double here, so callers see the float-rounded coordinates.
         */
        public double getX1() { return _x+(_invertedx?_w:0.0); }
        public double getY1() { return _y+(_invertedy?_h:0.0); }
        public double getX2() { return _x+(_invertedx?0:_w); }
        public double getY2() { return _y+(_invertedy?0:_h); }
        
        public LxGisWorldBounds getBounds() {
            return this;
        }

        public double getX() { return _x; }
        public double getY() { return _y; }
        public double getWidth () { return _w; }
        public double getHeight() { return _h; }

        public static void registerClass() {
            LxGisSerializer.registerClass("FLO",
                LxGisLine.Float.class);
        }
        
        public void readObject(ObjectInputStream i)
            throws IOException, ClassNotFoundException,
                   InstantiationException, IllegalAccessException {
            i.readByte();
            
            _x = i.readFloat();
            _y = i.readFloat();
            _w = i.readFloat();
            _h = i.readFloat();
            _invertedx = i.readBoolean();
            _invertedy = i.readBoolean();
        }
        public void writeObject(ObjectOutputStream o)
        throws IOException {
            o.writeByte(_version);
            
            o.writeFloat(_x);
            o.writeFloat(_y);
            o.writeFloat(_w);
            o.writeFloat(_h);
            o.writeBoolean(_invertedx);
            o.writeBoolean(_invertedy);
        }

        public void reProject(LxGisProjection oldProj, LxGisProjection newProj) {
            Point2D.Double p = new Point2D.Double();
            
            oldProj.inverseProject(getX1(),getY1(),p);
            newProj.project(p.getX(),p.getY(),p); 
            double x1 = p.getX(), y1 = p.getY();
            
            oldProj.inverseProject(getX2(),getY2(),p);
            newProj.project(p.getX(),p.getY(),p);

            double x2 = p.getX(), y2 = p.getY();
            // The casts round the projected box to float precision, so endpoints can drift by a
            // float rounding step.
            _x = (float)Math.min(x1,x2);
            _y = (float)Math.min(y1,y2);
            _w = (float)Math.abs(x2-x1);
            _h = (float)Math.abs(y2-y1);
            // The flags come from the unrounded doubles, because after the float cast _x generally
            // no longer equals x2 exactly. Equal ends still set the flag, as in the constructor.
            _invertedx = (x2 <= x1);
            _invertedy = (y2 <= y1);
        }
        
    }

    static public class Int extends LxGisLine
        implements LxGisWorldBounds,
                   LxGisIntegerWorldBounds {
        
        int _x,_y,_w,_h;
        boolean _invertedx,_invertedy;

        public Int() { }

        public Int(int x1, int y1, int x2, int y2) {
            _x = Math.min(x1,x2);
            _y = Math.min(y1,y2);
            _w = Math.abs(x2-x1);
            _h = Math.abs(y2-y1);
            _invertedx = (_x == x2);
            _invertedy = (_y == y2);
        }

        /**
         * The copy is built from the integer endpoints, so no rounding is involved.
         */
        public Object clone() throws CloneNotSupportedException {
            return new LxGisLine.Int(getIntX1(),getIntY1(),getIntX2(),getIntY2());
        }
        /**
         * Integer views of the box, for callers that use LxGisIntegerWorldBounds.
         */
        public int getIntX() { return _x; }
        public int getIntY() { return _y; }
        public int getIntWidth () { return _w; }
        public int getIntHeight() { return _h; }

        public double getX() { return _x; }
        public double getY() { return _y; }
        public double getWidth () { return _w; }
        public double getHeight() { return _h; }

        public double getX1() { return _x+(_invertedx?_w:0.0); }
        public double getY1() { return _y+(_invertedy?_h:0.0); }
        public double getX2() { return _x+(_invertedx?0:_w); }
        public double getY2() { return _y+(_invertedy?0:_h); }

        public int getIntX1() { return _x+(_invertedx?_w:0); }
        public int getIntY1() { return _y+(_invertedy?_h:0); }
        public int getIntX2() { return _x+(_invertedx?0:_w); }
        public int getIntY2() { return _y+(_invertedy?0:_h); }
        
        public LxGisWorldBounds getBounds() {
            return this;
        }

        /**
         * Same as the base draw, but it feeds the integer endpoints through setIntWorldPoint
         * rather than widened doubles.
         */
        public void draw(LxGisView v) {
            LxGisTransformation t = v.getTransformation();
            t.setIntWorldPoint(this.getIntX1(),this.getIntY1());
            int x1 = t.getScreenX();
            int y1 = t.getScreenY();
            t.setIntWorldPoint(this.getIntX2(),this.getIntY2());
            int x2 = t.getScreenX();
            int y2 = t.getScreenY();
            Graphics g = v.getGisGraphics();
            Object status = getStatus();
            Color c = null;
            if(status instanceof Color) {
                c = g.getColor();
                g.setColor((Color)status);
            }
            v.getGisGraphics().drawLine(x1,y1,x2,y2);
            if(c != null)
                g.setColor(c);
        }


        public static void registerClass() {
            LxGisSerializer.registerClass("ILO",
                LxGisLine.Int.class);
        }
        
        public void readObject(ObjectInputStream i)
            throws IOException, ClassNotFoundException,
                   InstantiationException, IllegalAccessException {
            i.readByte();
            
            _x = i.readInt();
            _y = i.readInt();
            _w = i.readInt();
            _h = i.readInt();
            _invertedx = i.readBoolean();
            _invertedy = i.readBoolean();
        }
        public void writeObject(ObjectOutputStream o)
        throws IOException {
            o.writeByte(_version);
            
            o.writeInt(_x);
            o.writeInt(_y);
            o.writeInt(_w);
            o.writeInt(_h);
            o.writeBoolean(_invertedx);
            o.writeBoolean(_invertedy);
        }

        public void reProject(LxGisProjection oldProj, LxGisProjection newProj) {
            Point2D.Double p = new Point2D.Double();
            
            oldProj.inverseProject(getX1(),getY1(),p);
            newProj.project(p.getX(),p.getY(),p); 
            double x1 = p.getX(), y1 = p.getY();
            
            oldProj.inverseProject(getX2(),getY2(),p);
            newProj.project(p.getX(),p.getY(),p);

            double x2 = p.getX(), y2 = p.getY();
            // The int casts truncate toward zero: for x1=-2.7 and x2=1.2, _x becomes -2 and _w
            // becomes 3, so the rebuilt endpoints are -2 and 1.
            _x = (int)Math.min(x1,x2);
            _y = (int)Math.min(y1,y2);
            _w = (int)Math.abs(x2-x1);
            _h = (int)Math.abs(y2-y1);
            // As in Float, the flags are taken from the unrounded coordinates rather than from the
            // truncated minimum.
            _invertedx = (x2 <= x1);
            _invertedy = (y2 <= y1);
        }
        
    }
}
