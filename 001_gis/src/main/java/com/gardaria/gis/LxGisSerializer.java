package com.gardaria.gis;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * This class is to be used to serialize/unserialize LxGis objects
 * such as LxGisLayer, LxGisProjection, ...
 * It gives a better control than using plain
 * java serialization. To use it, a class must first be registered
 * with registerClass under a three-character code.
 * Be careful with statics of classes: they're not serialized
 *
 */

public class LxGisSerializer
{
    static HashMap _smap=new HashMap(); //integer -> class maps
    static HashMap _cmap=new HashMap(); //class -> integer maps
    static SettableInteger search=new SettableInteger(0);

    static
    {
        LxGisWorldBounds.Double.registerClass();
        LxGisWorldBounds.Float.registerClass();
        LxGisWorldBounds.Int.registerClass();

        LxGisLayer.registerClass();
	LxGisGroup.registerClass();
        LxGisImage.registerClass();

        LxGisLine.Float.registerClass();
        LxGisLine.Int.registerClass();
        LxGisLine.Double.registerClass();
        LxGisPoint.Int.registerClass();
        LxGisPoint.Float.registerClass();
        LxGisPoint.Double.registerClass();
        LxGisPolyline.Int.registerClass();
        LxGisPolyline.Float.registerClass();
        LxGisPolyline.Double.registerClass();
        LxGisText.registerClass();

        LxGisEllipsoid.registerClass();
        LxGisGeodesicConverter.registerClass();
        LxGisMercatorProjection.registerClass();
        LxGisLambertProjection.registerClass();
        LxGisIdentityProjection.registerClass();
        LxGisStereographicProjection.registerClass();
        LxGisTransverseMercatorProjection.registerClass();
        LxGisUniversalTransverseMercatorProjection.registerClass();
    }

    public static void registerClass(String code,Class c)
    {
        char dec[]=new char[3];
        code.getChars(0,3,dec,0);
        Integer icode=new Integer((int)dec[0]+((int)dec[1]<<8)+
                                  ((int)dec[2]<<16));
        _smap.put(icode,c);
        _cmap.put(c,icode);
    }

    public static void skipClass(Class c)
    {
        //put into tables to ignore it in the future
        Integer nc=new Integer(-1);
        Integer oc=(Integer)_cmap.get(c);
        if (oc!=null)
        {
            _smap.remove(oc);
            _cmap.remove(c);
        }

        _smap.put(nc,c);
        _cmap.put(c,nc);
    }

    public static Object readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException,
        InstantiationException, IllegalAccessException
    {
        char c=ois.readChar();
        if (c=='0') {
            //null object or skipped object
            ois.readChar();
            ois.readChar();
            return null;
        }
        int icode=(int)c+((int)ois.readChar()<<8)+((int)ois.readChar()<<16);

        //use a static SettableInteger to avoid creating a new
        //Integer instance each time we need to compare, which
        //occurs often
        search.set(icode);

        Class rc=(Class)_smap.get(search);
        if (rc!=null){
           LxGisSerializable rv=(LxGisSerializable)rc.newInstance();
           rv.readObject(ois);
           return rv;
        }
        return ois.readObject();
    }

    public static void writeObject(Object o,ObjectOutputStream oos)
        throws IOException
    {
        char cjava='+',cnop='0';
        if (o!=null)
        {
            Class c=o.getClass();
            Integer ic=(Integer)_cmap.get(c);
            if (ic!=null)
            {
                int icode=ic.intValue();
                if (icode==-1) {
                    //we do not save this class
                    oos.writeChar(cnop);
                    oos.writeChar(cnop);
                    oos.writeChar(cnop);
                } else {
                    oos.writeChar((char)(icode%256));
                    oos.writeChar((char)((icode>>8)%256));
                    oos.writeChar((char)((icode>>16)%256));
		    ((LxGisSerializable)o).writeObject(oos);
                }
	    } else {
                oos.writeChar(cjava);
                oos.writeChar(cjava);
                oos.writeChar(cjava);
		oos.writeObject(o);
	    }
	} else {
            oos.writeChar(cnop);
            oos.writeChar(cnop);
            oos.writeChar(cnop);
	}
    }

    //class used to avoid problems of casting integers to objects
    static class SettableInteger implements java.io.Serializable
    {
        int _id;
        public SettableInteger(int id) {
            _id=id;
        }
        public final int hashCode() {
            return _id;
        }
        public String toString() {
            return Integer.toString(_id);
        }
        public final void set(int id) {
            _id=id;
        }
        public final int get() {
            return _id;
        }
        public final boolean equals(Object o)
        {
            if (o instanceof SettableInteger) {
                return _id==((SettableInteger)o).get();
            } else if (o instanceof Integer) {
                return _id==((Integer)o).intValue();
            } else {
                return false;
            }
        }
    }

}
