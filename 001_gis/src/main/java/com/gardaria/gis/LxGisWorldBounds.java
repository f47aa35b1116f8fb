/*
 * Axis-aligned rectangles in world coordinates, in three forms: Int stores whole numbers, while
 * Float and Double extend the matching Java2D rectangle classes. Each form can split itself into
 * four quadrant tiles and test intersection and containment against any other bounds. Before
 * comparing, both tests turn a negative width or height into a positive one by moving the origin.
 * Each form writes its four values to an object stream as x, y, width, height and reads them back
 * in that same order into the existing instance. Its static registerClass maps a three-letter key
 * to the class in LxGisSerializer.
 */
package com.gardaria.gis;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface LxGisWorldBounds extends LxGisWorldPoint {
    double getWidth();
    double getHeight();

    /**
     * Holds its bounds as four ints, and the double getters widen those same fields, so the two
     * views always agree. Tiles are split with integer division, so the four quadrants neither
     * overlap nor leave any unit uncovered.
     */
    class Int implements LxGisTilableWorldBounds, LxGisIntegerWorldBounds, LxGisSerializable {
        /**
         * These are the origin and the signed extents. A negative width or height means the
         * rectangle runs toward smaller coordinates, and intersects and contains undo that before
         * comparing.
         */
        int _x, _y, _w, _h;

        /**
         * All four values stay zero until readObject overwrites them.
         */
        public Int () {
        }
        
        public Int (int x, int y, int w, int h) {
            _x = x;
            _y = y;
            _w = w;
            _h = h;
        }
        
        /**
         * The west and north tiles take the rounded-down half, width / 2, and the east and south
         * tiles take the rest, width - width / 2. For x = 0 and w = 5, NW starts at 0 with width 2
         * and NE starts at 2 with width 3, so an odd size puts the extra unit east and south.
         */
        public LxGisTilableWorldBounds getNWTile () {
            return new Int (
                getIntX (),
                getIntY (),
                getIntWidth () / 2,
                getIntHeight () / 2);
        }
        
        public LxGisTilableWorldBounds getNETile () {
            return new Int (
                getIntX () + getIntWidth () / 2,
                getIntY (),
                getIntWidth () - getIntWidth () / 2,
                getIntHeight () / 2);
        }
        
        /**
         * This tile takes the remainder in both directions, so for a 5 by 5 square at the origin
         * it is 3 by 3 at (2, 2).
         */
        public LxGisTilableWorldBounds getSETile () {
            return new Int (
                getIntX () + getIntWidth () / 2,
                getIntY () + getIntHeight () / 2,
                getIntWidth () - getIntWidth () / 2,
                getIntHeight () - getIntHeight () / 2);
        }
        
        public LxGisTilableWorldBounds getSWTile () {
            return new Int (
                getIntX (),
                getIntY () + getIntHeight () / 2,
                getIntWidth () / 2,
                getIntHeight () - getIntHeight () / 2);
        }

        /**
         * Uses int arithmetic when the other side is also integer bounds, and doubles otherwise.
         * The comparisons are strict, so rectangles that only share an edge do not intersect: for
         * 0,0,10,10 and 10,0,5,5, x + w = 10 is not greater than x2 = 10.
         */
        public boolean intersects (LxGisWorldBounds r) {
            if (r instanceof LxGisIntegerWorldBounds) {
                LxGisIntegerWorldBounds ir = (LxGisIntegerWorldBounds) r;
                int x = getIntX ();
                int y = getIntY ();
                int w = getIntWidth ();
                int h = getIntHeight ();
                // Normalising keeps the same span: x = 10, w = -4 becomes x = 6, w = 4, which
                // still covers 6 to 10.
                if (w < 0) {
                    x += w;
                    w = -w;
                }
                if (h < 0) {
                    y += h;
                    h = -h;
                }

                int x2 = ir.getIntX ();
                int y2 = ir.getIntY ();
                int w2 = ir.getIntWidth ();
                int h2 = ir.getIntHeight ();
                if (w2 < 0) {
                    x2 += w2;
                    w2 = -w2;
                }
                if (h2 < 0) {
                    y2 += h2;
                    h2 = -h2;
                }

                return (x + w > x2 && y + h > y2 && x < x2 + w2 && y < y2 + h2);
            } else {
                double x = getX ();
                double y = getY ();
                double w = getWidth ();
                double h = getHeight ();

                if (w < 0) {
                    x += w;
                    w = -w;
                }
                if (h < 0) {
                    y += h;
                    h = -h;
                }

                double x2 = r.getX ();
                double y2 = r.getY ();
                double w2 = r.getWidth ();
                double h2 = r.getHeight ();
                if (w2 < 0) {
                    x2 += w2;
                    w2 = -w2;
                }
                if (h2 < 0) {
                    y2 += h2;
                    h2 = -h2;
                }

                return (x + w > x2 && y + h > y2 && x < x2 + w2 && y < y2 + h2);

            }
            
        }

        /**
         * Checks that the other rectangle lies inside this one once both are normalised. The
         * comparisons are inclusive, so any bounds contain an equal copy of themselves, and a
         * zero-size rectangle on the border counts as contained.
         */
        public boolean contains (LxGisWorldBounds r) {
            if (r instanceof LxGisIntegerWorldBounds) {
                LxGisIntegerWorldBounds ir = (LxGisIntegerWorldBounds) r;
                int x = getIntX ();
                int y = getIntY ();
                int w = getIntWidth ();
                int h = getIntHeight ();
                if (w < 0) {
                    x += w;
                    w = -w;
                }
                if (h < 0) {
                    y += h;
                    h = -h;
                }

                int x2 = ir.getIntX ();
                int y2 = ir.getIntY ();
                int w2 = ir.getIntWidth ();
                int h2 = ir.getIntHeight ();
                if (w2 < 0) {
                    x2 += w2;
                    w2 = -w2;
                }
                if (h2 < 0) {
                    y2 += h2;
                    h2 = -h2;
                }

                return (x <= x2 && y <= y2 && x + w >= x2 + w2 && y + h >= y2 + h2);
            } else {
                // Other bounds are compared as doubles, so an Int can contain a fractional Float
                // or Double rectangle.
                double x = getX ();
                double y = getY ();
                double w = getWidth ();
                double h = getHeight ();
                if (w < 0) {
                    x += w;
                    w = -w;
                }
                if (h < 0) {
                    y += h;
                    h = -h;
                }

                double x2 = r.getX ();
                double y2 = r.getY ();
                double w2 = r.getWidth ();
                double h2 = r.getHeight ();
                if (w2 < 0) {
                    x2 += w2;
                    w2 = -w2;
                }
                if (h2 < 0) {
                    y2 += h2;
                    h2 = -h2;
                }

                return (x <= x2 && y <= y2 && x + w >= x2 + w2 && y + h >= y2 + h2);

            }
            
        }

        /**
         * The int getters return the fields directly; intersects and contains use them when both
         * sides are integer bounds.
         */
        public int getIntX () {
            return _x;
        }
        
        public int getIntY () {
            return _y;
        }
        
        public int getIntWidth () {
            return _w;
        }
        
        public int getIntHeight () {
            return _h;
        }
        
        public double getX () {
            return _x;
        }
        
        public double getY () {
            return _y;
        }

        public double getWidth () {
            return _w;
        }
        
        public double getHeight () {
            return _h;
        }
        
        public static void registerClass () {
            // The "IWB" key tells these bounds apart from the "FWB" and "DWB" kinds.
            LxGisSerializer.registerClass ("IWB", LxGisWorldBounds.Int.class );
        }
        
        /**
         * The read order must match writeObject's order of x, y, width, height, or stored values
         * would land in the wrong fields.
         */
        public void readObject (ObjectInputStream ois) throws IOException, ClassNotFoundException {
            _x = ois.readInt ();
            _y = ois.readInt ();
            _w = ois.readInt ();
            _h = ois.readInt ();
        }
        
        public void writeObject (ObjectOutputStream oos) throws IOException {
            oos.writeInt (_x);
            oos.writeInt (_y);
            oos.writeInt (_w);
            oos.writeInt (_h);
        }

        /**
         * Prints the four ints as x,y,width,height with no spaces, for example 0,0,256,256.
         */
        public String toString() {
            StringBuffer result = new StringBuffer ();

            result.append (getIntX ());
            result.append (",");
            result.append (getIntY ());
            result.append (",");
            result.append (getIntWidth ());
            result.append (",");
            result.append (getIntHeight ());

            return result.toString ();
        }
        
    }

    /**
     * Stores its bounds as floats through Rectangle2D.Float. Unlike Int, every tile is exactly
     * half the width and height, so the four quadrants are equal in size.
     */
    class Float extends Rectangle2D.Float implements LxGisTilableWorldBounds, LxGisSerializable {
        protected static final float HALF = 0.5f;

        public Float () {
        }
        
        /**
         * Each double argument is narrowed to float, so any precision beyond float is lost at
         * construction.
         */
        public Float (double x, double y, double width, double height) {
            super ((float) x, (float) y, (float) width, (float) height);
        }
        
        /**
         * For 0,0,10,6, the tiles are 5 by 3 at (0,0) for NW, (5,0) for NE, (5,3) for SE and (0,3)
         * for SW.
         */
        public LxGisTilableWorldBounds getNWTile () {
            return new LxGisWorldBounds.Float (
                getX (),
                getY (),
                HALF * getWidth (),
                HALF * getHeight ());
        }
        
        public LxGisTilableWorldBounds getNETile () {
            return new LxGisWorldBounds.Float (
                getX () + HALF * getWidth (),
                getY (),
                HALF * getWidth (),
                HALF * getHeight ());
        }
        
        public LxGisTilableWorldBounds getSETile () {
            return new LxGisWorldBounds.Float (
                getX () + HALF * getWidth (),
                getY () + HALF * getHeight (),
                HALF * getWidth (),
                HALF * getHeight ());
        }
        
        public LxGisTilableWorldBounds getSWTile () {
            return new LxGisWorldBounds.Float (
                getX (),
                getY () + HALF * getHeight (),
                HALF * getWidth (),
                HALF * getHeight ());
        }

        /**
         * Always works in doubles and reads r through its double getters, so it handles Int bounds
         * as well; edges that only touch do not count as intersecting.
         */
        public boolean intersects (LxGisWorldBounds r) {
            double x = getX ();
            double y = getY ();
            double w = getWidth ();
            double h = getHeight ();

            if (w < 0) {
                x += w;
                w = -w;
            }
            if (h < 0) {
                y += h;
                h = -h;
            }

            double x2 = r.getX ();
            double y2 = r.getY ();
            double w2 = r.getWidth ();
            double h2 = r.getHeight ();
            if (w2 < 0) {
                x2 += w2;
                w2 = -w2;
            }
            if (h2 < 0) {
                y2 += h2;
                h2 = -h2;
            }
            return (x + w > x2 && y + h > y2 && x < x2 + w2 && y < y2 + h2);
        }

        /**
         * Uses the same normalisation as intersects, but its inclusive comparisons let coinciding
         * edges pass.
         */
        public boolean contains (LxGisWorldBounds r) {
            double x = getX ();
            double y = getY ();
            double w = getWidth ();
            double h = getHeight ();
            if (w < 0) {
                x += w;
                w = -w;
            }
            if (h < 0) {
                y += h;
                h = -h;
            }

            double x2 = r.getX ();
            double y2 = r.getY ();
            double w2 = r.getWidth ();
            double h2 = r.getHeight ();
            if (w2 < 0) {
                x2 += w2;
                w2 = -w2;
            }
            if (h2 < 0) {
                y2 += h2;
                h2 = -h2;
            }

            return (x <= x2 && y <= y2 && x + w >= x2 + w2 && y + h >= y2 + h2);
            
        }
        
        public static void registerClass () {
            LxGisSerializer.registerClass ("FWB", LxGisWorldBounds.Float.class);
        }

        /**
         * Java evaluates the four readFloat calls left to right, so they land as x, y, width,
         * height, matching the order writeObject uses.
         */
        public void readObject (ObjectInputStream ois) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
            setRect (ois.readFloat (), ois.readFloat (), ois.readFloat (), ois.readFloat ());
        }

        public void writeObject (ObjectOutputStream oos) throws IOException {
            // The getters widen the stored floats to double, so narrowing them back to float loses
            // nothing.
            oos.writeFloat ((float) getX ());
            oos.writeFloat ((float) getY ());
            oos.writeFloat ((float) getWidth ());
            oos.writeFloat ((float) getHeight ());
            
        }

        /**
         * Uses the double getters, so the values print with a decimal point, for example
         * 0.0,0.0,10.0,6.0.
         */
        public String toString() {
            StringBuffer result = new StringBuffer ();

            result.append (getX ());
            result.append (",");
            result.append (getY ());
            result.append (",");
            result.append (getWidth ());
            result.append (",");
            result.append (getHeight ());

            return result.toString ();
        }
        
    }

    /**
     * Tiles and tests the same way as Float but at double precision; the constructor keeps its
     * arguments without narrowing them.
     */
    class Double extends Rectangle2D.Double implements LxGisTilableWorldBounds, LxGisSerializable {
        protected static final double HALF = 0.5;

        public Double () {
        }

        public Double (double x, double y, double width, double height) {
            super (x, y, width, height);
        }
        
        public LxGisTilableWorldBounds getNWTile () {
            return new LxGisWorldBounds.Double (
                getX (),
                getY (),
                HALF * getWidth (),
                HALF * getHeight ());
        }
        
        public LxGisTilableWorldBounds getNETile () {
            return new LxGisWorldBounds.Double (
                getX () + HALF * getWidth (),
                getY (),
                HALF * getWidth (),
                HALF * getHeight ());
        }
        
        public LxGisTilableWorldBounds getSETile () {
            return new LxGisWorldBounds.Double (
                getX () + HALF * getWidth (),
                getY () + HALF * getHeight (),
                HALF * getWidth (),
                HALF * getHeight ());
        }
        
        public LxGisTilableWorldBounds getSWTile () {
            return new LxGisWorldBounds.Double (
                getX (),
                getY () + HALF * getHeight (),
                HALF * getWidth (),
                HALF * getHeight ());
        }

        /**
         * Like Float's tests, this normalises negative extents, then compares strictly here and
         * inclusively in contains.
         */
        public boolean intersects (LxGisWorldBounds r) {
            double x = getX ();
            double y = getY ();
            double w = getWidth ();
            double h = getHeight ();

            if (w < 0) {
                x += w;
                w = -w;
            }
            if (h < 0) {
                y += h;
                h = -h;
            }

            double x2 = r.getX ();
            double y2 = r.getY ();
            double w2 = r.getWidth ();
            double h2 = r.getHeight ();
            if (w2 < 0) {
                x2 += w2;
                w2 = -w2;
            }
            if (h2 < 0) {
                y2 += h2;
                h2 = -h2;
            }
            return (x + w > x2 && y + h > y2 && x < x2 + w2 && y < y2 + h2);
        }

        public boolean contains (LxGisWorldBounds r) {
            double x = getX ();
            double y = getY ();
            double w = getWidth ();
            double h = getHeight ();
            if (w < 0) {
                x += w;
                w = -w;
            }
            if (h < 0) {
                y += h;
                h = -h;
            }

            double x2 = r.getX ();
            double y2 = r.getY ();
            double w2 = r.getWidth ();
            double h2 = r.getHeight ();
            if (w2 < 0) {
                x2 += w2;
                w2 = -w2;
            }
            if (h2 < 0) {
                y2 += h2;
                h2 = -h2;
            }

            return (x <= x2 && y <= y2 && x + w >= x2 + w2 && y + h >= y2 + h2);
            
        }
        
        public static void registerClass () {
            LxGisSerializer.registerClass ("DWB", LxGisWorldBounds.Double.class);
        }
        
        /**
         * The arguments are read left to right as x, y, width, height, the order writeObject uses,
         * and each value takes eight bytes on the stream instead of Float's four.
         */
        public void readObject (ObjectInputStream ois) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
            setRect (ois.readDouble (), ois.readDouble (), ois.readDouble (), ois.readDouble ());
        }

        public void writeObject (ObjectOutputStream oos) throws IOException {
            oos.writeDouble (getX ());
            oos.writeDouble (getY ());
            oos.writeDouble (getWidth ());
            oos.writeDouble (getHeight ());
        }

        /**
         * Uses Java's default double formatting, so very small or very large values may print in
         * exponent form, such as 1.0E-4.
         */
        public String toString() {
            StringBuffer result = new StringBuffer ();

            result.append (getX ());
            result.append (",");
            result.append (getY ());
            result.append (",");
            result.append (getWidth ());
            result.append (",");
            result.append (getHeight ());

            return result.toString ();
        }
        
    }
}
