package com.gardaria.jloox;

/**
 * Something holding components: a graph or a layout.
 **/
public interface LxContainer {

  /** Adds the component at the end. */
  void add(LxComponent c);

  /** Removes the component; nothing happens when it is not held. */
  void remove(LxComponent c);

  /** Returns a fresh array of the components held. */
  LxComponent[] getComponents();

  /** Returns the number of components held. */
  int getComponentCount();
}
// end of interface
