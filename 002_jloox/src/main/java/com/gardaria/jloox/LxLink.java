package com.gardaria.jloox;

/**
 * A plain link.
 **/
public class LxLink extends LxAbstractLink {

  public LxLink() {
  }

  public LxLink(LxContainer parent) {
    super(parent);
  }

  public LxLink(LxContainer parent, LxComponent from, LxComponent to) {
    super(parent, from, to);
  }
}
// end of class
