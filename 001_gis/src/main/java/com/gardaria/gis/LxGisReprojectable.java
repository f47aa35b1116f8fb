package com.gardaria.gis;

/**
 * Represents an object for which coordinates may be reprojected.
 * Implemented in the {@linkplain LxGisPolyline polyline} object and its derivated classes.
 */
public interface LxGisReprojectable {

	/**
	 * Reprojects coordinates of an object.
	 * 
	 * @param source original projection of coordinates.
	 * @param target projection of the reprojected coordinates.
	 */
	public abstract void reProject(LxGisProjection source, LxGisProjection target);
}
