package com.gardaria.gis;

import java.awt.Image;
import java.awt.Toolkit;

/** This tile loader uses <code>java.awt.Toolkit</code> to load tiles inside the view.
  *
  */

public class LxGisToolkitTileLoader implements LxGisTileLoader {

  public LxGisToolkitTileLoader() {
  }

  /** Computes the filename associated with the tile at line position i column position j of the
    * LxGisTileMap and returns it.
    * <ul>
    * <li>if the LxGisTileMap contains only one tile and if the name of this tile contains a '.', we are
    * assuming that this is the filename (with extension) that the tileMap uses to store this one
    * tile. So the filename is kept unchanged.
    * <li> else we are assuming that the filename has no extension and a standard composition. So we add the
    * tile position and the typical extension to it.
    * </ul>
    * @param i vertical position of the tile for which to compute the filename
    * @param j horizontal position of the tile for which to compute the filename
    * @param t LxGisTileMap for which the filename will be computed
    */
  public String getTileName(int i, int j, LxGisTileMap t) {
    // Tiles of a multi-tile map are named basename + line + "_" + column + ".jpg". For example,
    // basename "dir/" with i=2 and j=3 gives "dir/2_3.jpg". A single tile whose name has no '.'
    // still gets "0_0.jpg" appended.
    String basename = t.getBasename();
    
    // if the tilemap contains only one tile and if the name of this tile contains . we are assuming
    // that this is the filename (with extension) that the tileMap uses to store this one tile.
    // We thus keep with this filename :

    if(t.getNumLines() == 1 && t.getNumColumns() == 1 && basename.indexOf('.') != -1) 
      return basename;
    
    // if not ...we add tile position
    return basename + i + "_" + j + ".jpg"; 
  }

  /** Computes the filename of the tile at line position i and column position j in the TileMap and
    * uses the Toolkit to load this file into a java.awt.Image and returns it.
    * @param i vertical position of the tile to load
    * @param j horizontal position of the tile to load
    * @param t LxGisTileMap in which the tile lies
    */
  public Image loadTile(int i, int j, LxGisTileMap t) {
    // createImage returns at once and loads the file later, so a missing file does not throw here.
    return Toolkit.getDefaultToolkit().createImage(getTileName(i, j, t));
  }

  /** Called when a tile is no longer needed. In this implementation, the loaded image is flushed.
    * @see java.awt.Image#flush()
    * @param i vertical position of the tile to flush
    * @param j horizontal position of the tile to flush
    * @param t LxGisTileMap in which the tile lies
    * @param img Image to flush
    */
  public void unloadTile(int i,int j, LxGisTileMap t, Image img) {
    // img must not be null.
    img.flush();
  }




}
