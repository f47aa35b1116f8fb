package com.gardaria.jloox;

/**
 * A plain general path.
 **/
public class LxGeneralPath extends LxAbstractGeneralPath {

  public LxGeneralPath() {
  }

  public LxGeneralPath(LxContainer parent) {
    super(parent);
  }
}
// end of class
