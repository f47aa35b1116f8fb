package com.gardaria.jloox;

/**
 * The constants shared by the classes of the package. The edit modes are
 * named in LxAbstractView and the fill codes in Lx; the line arrow codes are
 * literal (see LxArrowElement), so it holds none yet.
 **/
public interface LxConstants {
}
// end of interface
