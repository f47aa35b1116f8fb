/*
 * Sends animation notifications to registered listeners. Each fire method wraps one
 * LxAnimationListener callback in an anonymous Event and passes it to the inherited fire method.
 * The Event's send casts the listener it receives and calls the matching callback with the given
 * source.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Manages a list of animation listeners and dispatches animation
 * events to them.
 **/
final class AnimationListeners extends Listener 
    implements EventListener, Serializable {  

  AnimationListeners() {
  }

  /**
   * The source is final so the anonymous Event can capture it. A listener that is not an
   * LxAnimationListener makes the cast in send throw ClassCastException.
   */
  public void fireImagePostAnimation(final Object src) {
    fire(new Event() {
      public void send(EventListener listener) {
        ((LxAnimationListener) listener).imagePostAnimation(src);
      }
    });
  }

  public void fireImagePreAnimation(final Object src) {
    fire(new Event() {
      public void send(EventListener listener) {
        ((LxAnimationListener) listener).imagePreAnimation(src);
      }
    });
  }

  public void firePostAnimation(final Object src) {
    fire(new Event() {
      public void send(EventListener listener) {
        ((LxAnimationListener) listener).postAnimation(src);
      }
    });
  }

  public void firePostBlink(final Object src) {
    fire(new Event() {
      public void send(EventListener listener) {
        ((LxAnimationListener) listener).postBlink(src);
      }
    });
  }

  public void firePreAnimation(final Object src) {
    fire(new Event() {
      public void send(EventListener listener) {
        ((LxAnimationListener) listener).preAnimation(src);
      }
    });
  }

  public void firePreBlink(final Object src) {
    fire(new Event() {
      public void send(EventListener listener) {
        ((LxAnimationListener) listener).preBlink(src);
      }
    });
  }

}
// end of class
