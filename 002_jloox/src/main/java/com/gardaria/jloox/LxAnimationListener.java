package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Told before and after each animation step and blink of a component; src is
 * the component.
 **/
public interface LxAnimationListener extends EventListener {

  void preAnimation(Object src);

  void postAnimation(Object src);

  void preBlink(Object src);

  void postBlink(Object src);

  void imagePreAnimation(Object src);

  void imagePostAnimation(Object src);
}
// end of interface
