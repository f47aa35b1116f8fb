package com.gardaria.jloox;

import java.util.EventListener;

/** Told by an LxAttributesPanel when the user changes an attribute, and on "Apply All", which
 * calls apply(panel, 240), then every attribute method, then apply(panel, 241). The values are
 * read from the panel. */
public interface LxAttributesListener extends EventListener {

  void apply(LxAttributesPanel panel, int code);

  void lineColorChanged(LxAttributesPanel panel);

  void lineDashesChanged(LxAttributesPanel panel);

  void lineThicknessChanged(LxAttributesPanel panel);

  void paintChanged(LxAttributesPanel panel);

  void transparencyChanged(LxAttributesPanel panel);

  void lineArrowChanged(LxAttributesPanel panel);
}
// end of class
