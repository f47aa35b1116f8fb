package com.gardaria.jloox;

/**
 * Marks a component whose size the user cannot change: its handles and the
 * resizing of a selection leave its size alone.
 **/
public interface LxNotResizable {
}
// end of interface
