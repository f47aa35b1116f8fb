package com.gardaria.jloox.beans;

import com.gardaria.jloox.LxAbstractView;

/**
 * A graph view for drawing applications and GUI builders.
 **/
public class LxDrawingMgr extends LxAbstractView {
  public LxDrawingMgr() {
    super();
  }
}
// end of class
