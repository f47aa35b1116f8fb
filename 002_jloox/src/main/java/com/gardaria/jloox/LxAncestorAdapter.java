package com.gardaria.jloox;

import java.io.Serializable;

/**
 * An ancestor listener that does nothing, to extend.
 **/
public class LxAncestorAdapter implements LxAncestorListener, Serializable {

  public LxAncestorAdapter() {
  }

  public void ancestorAdded(LxAncestorEvent event) {
  }

  public void ancestorMoved(LxAncestorEvent event) {
  }

  public void ancestorRemoved(LxAncestorEvent event) {
  }
}
// end of class
