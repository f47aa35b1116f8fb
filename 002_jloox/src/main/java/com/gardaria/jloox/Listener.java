package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Vector;

/**
 * Base of the listener lists of the package: holds listeners and sends an
 * event to each of them, in the order they were added.
 **/
abstract class Listener implements Serializable {

  /** An event that knows which method of a listener tells it. */
  interface Event {
    void send(EventListener listener);
  }

  private final Vector _listeners = new Vector();

  Listener() {
  }

  /** Adds the listener, once. */
  void add(EventListener listener) {
    if (!_listeners.contains(listener)) {
      _listeners.add(listener);
    }
  }

  void remove(EventListener listener) {
    _listeners.remove(listener);
  }

  /**
   * Sends the event to every listener. A listener may add or remove
   * listeners meanwhile: the event goes to those present when firing began.
   **/
  void fire(Event event) {
    Object[] all = _listeners.toArray();
    for (int i = 0; i < all.length; i++) {
      event.send((EventListener) all[i]);
    }
  }
}
// end of class
