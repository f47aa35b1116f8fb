package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Told when a component is added to a graph, removed from it, or moved.
 **/
public interface LxAncestorListener extends EventListener {

  void ancestorAdded(LxAncestorEvent event);

  void ancestorMoved(LxAncestorEvent event);

  void ancestorRemoved(LxAncestorEvent event);
}
// end of interface
