package com.gardaria.jloox;

/**
 * The constants shared by the classes of the package. The classes of the
 * package use literal codes (line arrows, edit modes, fill patterns), so it
 * holds none yet.
 **/
public interface LxConstants {
}
// end of interface
