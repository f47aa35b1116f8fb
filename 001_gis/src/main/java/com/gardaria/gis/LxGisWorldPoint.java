/*
 * An interface giving a world position's x and y as doubles.
 */
package com.gardaria.gis;

public interface LxGisWorldPoint {
    double getX();
    double getY();
}
