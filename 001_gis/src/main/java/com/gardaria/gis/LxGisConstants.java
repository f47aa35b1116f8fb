/*
 * Version numbers and resource paths. VERSION joins three parts with dots, giving 2.0.0, and
 * FULL_VERSION adds the patch, giving 2.0.0.0.
 */
package com.gardaria.gis;

public interface LxGisConstants {
	final static int VERSION_ID 	= 2;
	final static int REVISION_ID 	= 0;
	final static int RELEASE_ID 	= 0;
	final static int PATCH_ID 		= 0;

	final static String BASE_PACKAGE = "com/gardaria/gis";
	final static String IMAGE_BASE = BASE_PACKAGE+"/images/";

	final static public String VERSION = ""+VERSION_ID+"."+REVISION_ID+"."+RELEASE_ID;
	final static public String FULL_VERSION = VERSION+"."+PATCH_ID;
}
