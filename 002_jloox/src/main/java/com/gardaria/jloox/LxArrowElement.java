package com.gardaria.jloox;

/**
 * An element whose line may end in arrow heads. Codes: bit 1 start, bit 2
 * end, bit 4 filled, 8 middle; the valid values are 0, 1, 2, 3, 5, 6, 7, 8
 * and 12.
 **/
public interface LxArrowElement {

  int getLineArrow();

  /** @exception IllegalArgumentException if the code is not valid */
  void setLineArrow(int arrow);
}
// end of interface
