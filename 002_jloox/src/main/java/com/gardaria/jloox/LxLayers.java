package com.gardaria.jloox;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The layers a component lies on: a set of layer numbers, fixed once made.
 **/
public class LxLayers implements Serializable {

  /** Sorted, without duplicates. */
  private final int[] _layers;

  /** The single layer given. */
  public LxLayers(int layer) {
    this(new int[] { layer });
  }

  /** The layers given, in any order, duplicates allowed. */
  public LxLayers(int[] layers) {
    int[] a = layers.clone();
    Arrays.sort(a);
    int n = 0;
    for (int i = 0; i < a.length; i++) {
      if (n == 0 || a[n - 1] != a[i]) {
        a[n++] = a[i];
      }
    }
    _layers = Arrays.copyOf(a, n);
  }

  /** Returns the layer numbers, sorted. */
  public int[] getLayers() {
    return _layers.clone();
  }

  public boolean contains(int layer) {
    return Arrays.binarySearch(_layers, layer) >= 0;
  }

  public boolean equals(Object o) {
    return (o instanceof LxLayers) && Arrays.equals(_layers, ((LxLayers) o)._layers);
  }

  public int hashCode() {
    return Arrays.hashCode(_layers);
  }

  public String toString() {
    return "LxLayers" + Arrays.toString(_layers);
  }
}
// end of class
