package com.gardaria.jloox.layout;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the layouts' labels and titles. Texts come from the optional bundle
 * com.gardaria.jloox.layout.resources.Resources; a key it does not hold gives the default.
 **/
final class Resources {

  private static ResourceBundle bundle;

  private static boolean bundleSearched = false;

  private Resources() {
  }

  /** Returns the text of the key, or def (which may be null) when there is none. */
  static String get(String key, String def) {
    if (!bundleSearched) {
      bundleSearched = true;
      try {
        bundle = ResourceBundle.getBundle("com.gardaria.jloox.layout.resources.Resources");
      } catch (MissingResourceException e) {
        bundle = null;
      }
    }
    if (bundle != null) {
      try {
        return bundle.getString(key);
      } catch (MissingResourceException e) {
      }
    }
    return def;
  }
}
