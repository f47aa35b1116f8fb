package com.gardaria.gis;

import java.awt.Font;
import java.awt.geom.AffineTransform;

/**
 *  Provides a way to scale a component
 */
final class FontSizer
{
                    Object  trans;

    /** Craete a new FonSizer*/
    FontSizer ()
        {trans = new java.awt.geom.AffineTransform ();}

    /** Reset the FontSizer to default 
     *@see AffineTransform#setToIdentity()
     */
    void    reset   ()
        {((AffineTransform)trans).setToIdentity();}

    /** Apply a rotation to the FontSizer*/
    void    rotate  (double theta)
        {((AffineTransform)trans).rotate (theta);}

    /** Apply a scaling to the FontSizer, ignoring the sign of the factors
     */
    void    scale   (double sx, double sy)
        {((AffineTransform)trans).scale  (Math.abs(sx),Math.abs(sy));}

    Font    deriveFont  (Font f)
        {return f.deriveFont ((AffineTransform)trans);}

    public  boolean equals  (Object fs)
        {if (fs instanceof FontSizer)
            return (trans.equals (((FontSizer)fs).trans));
         else
            return (false);}

    public int hashCode ()
        {return (trans.hashCode ());}
}
