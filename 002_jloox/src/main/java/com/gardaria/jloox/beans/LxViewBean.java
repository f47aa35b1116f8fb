package com.gardaria.jloox.beans;

import com.gardaria.jloox.LxAbstractView;

/**
 * A graph view for programs and GUI builders.
 **/
public class LxViewBean extends LxAbstractView {
  public LxViewBean() {
    super();
  }
}
// end of class
