package com.gardaria.jloox;

/**
 * Marks an element whose shape stays meaningful when mirrored.
 **/
public interface LxSymmetrical {
}
// end of interface
