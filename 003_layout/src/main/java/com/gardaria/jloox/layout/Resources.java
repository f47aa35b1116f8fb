package com.gardaria.jloox.layout;

/**
 * Gives the layouts' labels and titles: no bundle holds them, so each key gives its default.
 **/
final class Resources {

  private Resources() {
  }

  /** Returns def, the text of the key. */
  static String get(String key, String def) {
    return def;
  }
}
