package com.gardaria.gis;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LxGisIdentityProjection extends LxGisProjection {

	static final byte _version = 1;

        /** Creates a new identity projection.
         */
	public LxGisIdentityProjection() {
		super();
	}

        /** Creates a new identity projection with given ellipsoid.
         */
	public LxGisIdentityProjection(LxGisEllipsoid local) {
		super(local);
	}

	// LxGisProjection interface:
        public void project(double East, double North, Point2D.Double result) {
		result.setLocation(East,North);
	}

	// LxGisProjection interface:
        public void inverseProject(double x, double y, Point2D.Double result) {
		result.setLocation(x,y);
	}


	/**
	 * Registers this class in the LxGisSerializable mechanism.
	 * This enables loading and saving an object of this class.
	 */
	public static void registerClass() {
		LxGisSerializer.registerClass( "IDP",
				LxGisIdentityProjection.class
				);
	}



	/* class implementation: */

        /** This writes the object to the object out stream.
         * Should never be called directly, but passed to the object through Serializer.
          */
	public void writeObject(ObjectOutputStream out) throws IOException {
		super.writeObject(out);
		out.writeByte(_version);
	}


        /** This reads the object from the object in stream.
         * Should never be called directly, but passed to the object through Serializer.
         */
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		super.readObject(in);
		in.readByte();
	}


}
