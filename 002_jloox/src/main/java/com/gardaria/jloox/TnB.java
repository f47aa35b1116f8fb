package com.gardaria.jloox;

/** Marker of this build of the graph package, looked up by the evaluation check of com.gardaria.gis.LxGisData. */
final class TnB {
  private TnB() {
  }
}
