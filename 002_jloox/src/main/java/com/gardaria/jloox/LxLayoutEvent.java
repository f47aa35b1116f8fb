package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells an LxLayoutListener which component of which layout was added, removed or restacked.
 * The source is the layout.
 **/
public class LxLayoutEvent extends EventObject {

  private final LxComponent _component;

  public LxLayoutEvent(LxLayoutManager layout, LxComponent component) {
    super(layout);
    _component = component;
  }

  /** Returns the component added, removed or restacked. */
  public LxComponent getComponent() {
    return _component;
  }
}
