/*
 * Hands back the same image for every tile request, whatever the indices or map, and does nothing
 * when a tile is unloaded.
 */
package com.gardaria.gis;

import java.awt.Image;

public class LxGisSingleImageTileLoader implements LxGisTileLoader 
{
    private Image _img = null;

    public LxGisSingleImageTileLoader(Image img)
    {
        _img = img;
    }

    public Image loadTile(int i, int j, LxGisTileMap tm)
    {
	return _img;
    }

    public void unloadTile(int i, int j, LxGisTileMap tm, Image img)
    {
	;
    }

}
