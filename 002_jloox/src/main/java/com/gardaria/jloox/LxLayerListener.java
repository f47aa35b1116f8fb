package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Told when a component is moved to other layers.
 **/
public interface LxLayerListener extends EventListener {

  /** The component now lies on newLayers. */
  void changed(LxComponent component, LxLayers newLayers);
}
// end of interface
