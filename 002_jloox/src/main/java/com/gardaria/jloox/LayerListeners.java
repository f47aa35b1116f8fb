package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Manages a list of layer listeners and dispatches layer changes to them.
 *
 * @see com.gardaria.jloox.LxLayerListener
 **/
final class LayerListeners extends Listener implements EventListener, Serializable {
    public void fireChanged(final LxComponent component, final LxLayers newLayer) {
        fire(new Listener.Event() {
            public void send(EventListener listener) {
                ((LxLayerListener)listener).changed(component, newLayer);
            }
        });
    }
}
