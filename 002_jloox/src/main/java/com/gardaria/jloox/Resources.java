package com.gardaria.jloox;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the package's labels, tooltips and images. Texts come from the optional bundle
 * com.gardaria.jloox.resources.Resources; a key it does not hold gives the default.
 **/
final class Resources {

  /** Where the package's images lie on the class path. */
  static final String IMAGE_BASE = "com/gardaria/jloox/images/";

  private static ResourceBundle bundle;

  private static boolean bundleSearched = false;

  private Resources() {
  }

  /** Returns the text of the key, or def (which may be null) when there is none. */
  static String get(String key, String def) {
    if (!bundleSearched) {
      bundleSearched = true;
      try {
        bundle = ResourceBundle.getBundle("com.gardaria.jloox.resources.Resources");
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

  /** Returns the URL of the named image, or null when there is none. */
  static URL getURL(String name) {
    return Resources.class.getClassLoader().getResource(IMAGE_BASE + name);
  }
}
