package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Listens to the changes of a layout's list of components.
 *
 * @see LxLayoutManager#addLayoutListener
 **/
public interface LxLayoutListener extends EventListener {

  /** A component was added to the layout. */
  void componentAdded(LxLayoutEvent e);

  /** A component was removed from the layout. */
  void componentRemoved(LxLayoutEvent e);

  /** A component of the layout was moved to another place in its list. */
  void componentRestacked(LxLayoutEvent e);
}
