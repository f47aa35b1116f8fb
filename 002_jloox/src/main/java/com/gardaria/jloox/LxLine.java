package com.gardaria.jloox;

/**
 * A plain line.
 **/
public class LxLine extends LxAbstractLine {

  public LxLine() {
  }

  public LxLine(LxContainer parent) {
    super(parent);
  }
}
// end of class
