/*
 * Bounds that can test overlap and containment against other bounds and split into four quadrant
 * tiles.
 */
package com.gardaria.gis;

public interface LxGisTilableWorldBounds extends LxGisWorldBounds {
  boolean intersects(LxGisWorldBounds w);

  boolean contains(LxGisWorldBounds w);

  LxGisTilableWorldBounds getNWTile();

  LxGisTilableWorldBounds getNETile();

  LxGisTilableWorldBounds getSETile();

  LxGisTilableWorldBounds getSWTile();
}
