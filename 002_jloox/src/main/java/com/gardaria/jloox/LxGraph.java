package com.gardaria.jloox;

/**
 * A plain graph.
 **/
public class LxGraph extends LxAbstractGraph {

  public LxGraph() {
  }
}
// end of class
