package com.gardaria.gis;

/**
 * Implementing this interface allows a GIS object to provide its own rectangle bounds
 * in integer world coordinates.
 */
public interface LxGisIntegerWorldBounds
{
	/**
	 * this method is used to access the X coordinate of the world bound.
	 * @return the x, integer coordinate of the bound in world coordinates
	 * @see LxGisWorldBounds for a floating point coordinates definition.
	 */
	public int getIntX();

	/** 
	 * this method is used to access the Y coordinate of the world bound.
	 * @return the y, integer coordinate of the bound in world coordinates
	 * @see LxGisWorldBounds for a floating point coordinates definition.
	 */
	public int getIntY();


	/** 
	 * this method is used to access the Width of the world bound.
	 * @return the width, integer size of the bound in world coordinates
	 * @see LxGisWorldBounds for a floating point coordinates definition.
	 */
	public int getIntWidth();

	/** 
	 * this method is used to access the Height of the world bound.
	 * @return the height, integer size of the bound in world coordinates
	 * @see LxGisWorldBounds for a floating point coordinates definition.
	 */
	public int getIntHeight();

}
