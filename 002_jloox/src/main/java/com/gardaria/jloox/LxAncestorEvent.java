package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells that a component (the source) was added to a graph, removed from it
 * or moved.
 **/
public class LxAncestorEvent extends EventObject {

  public static final int ANCESTOR_ADDED = 1;

  public static final int ANCESTOR_REMOVED = 2;

  public static final int ANCESTOR_MOVED = 3;

  private final int _id;

  public LxAncestorEvent(LxComponent source, int id) {
    super(source);
    _id = id;
  }

  /** Returns ANCESTOR_ADDED, ANCESTOR_REMOVED or ANCESTOR_MOVED. */
  public int getID() {
    return _id;
  }

  public LxComponent getComponent() {
    return (LxComponent) getSource();
  }
}
// end of class
