package com.gardaria.jloox;

/**
 * A plain style.
 **/
public class LxStyle extends LxAbstractStyle {

  public LxStyle() {
  }
}
// end of class
