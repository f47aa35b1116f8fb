package com.gardaria.gis;

import java.awt.Image;

/**
 * The map tile loader interface.
 */
public interface LxGisTileLoader {
  /**
   * Loads the tile specified by line and col for the given map.
   *
   * @param ln     the line of the tile in the map
   * @param col    the column of the tile in the map
   * @param map    the map the tile belongs to
   * @return the loaded tile
   */
  Image loadTile(int ln, int col, LxGisTileMap map);

/**
 * Unloads the tile specified by line and col for the given map.
 *
 * @param ln     the line of the tile in the map
 * @param col    the column of the tile in the map
 * @param map    the map the tile belongs to
 * @param img    the tile image being unloaded
 */
  void unloadTile(int ln, int col, LxGisTileMap map, Image img);
}
