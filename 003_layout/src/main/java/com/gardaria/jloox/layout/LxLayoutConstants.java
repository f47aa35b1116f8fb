package com.gardaria.jloox.layout;

/**
 * Constants used by the layout package.
 */

public interface LxLayoutConstants {

	public static final int VERSION_ID =1;
	public static final int REVISION_ID =3;
	public static final int RELEASE_ID =0;
	public static final int PATCH_ID =0;

	public static final String ERROR_SUFFIX="Error";
			
	public static final String BASE_PACKAGE =
		"com/gardaria/jloox/layout";

	public static final String IMAGE_BASE =
 		BASE_PACKAGE + "/images/";

	public static final String LABEL_SUFFIX ="Label";
	public static final String TIP_SUFFIX ="Tooltip";
	public static final String TITLE_SUFFIX ="Title";
	public static final String UNDO_SUFFIX ="Undo";

	public static final String VERSION =
		(VERSION_ID+"."+REVISION_ID+"."+RELEASE_ID);

	public static final String FULL_VERSION =
		(VERSION_ID+"."+REVISION_ID+"."+RELEASE_ID+"."+PATCH_ID);


}
