/*
 * Offers the five drag-and-drop mode constants of LxGisLxView as an integer tag editor, pairing
 * each value with a display label and its qualified constant name as text.
 */
package com.gardaria.gis.jloox;

/** 
* Tag editor for DnD mode.
* <P>L'&eacute;diteur de tag mode DnD.
*/
public class DNDEditor extends IntegerTagEditor
{
  public DNDEditor()
  {
    // The three arrays match by position: entry i of the values, labels and names describe the
    // same mode, so any change must be made in all three at once.
    super(new int[]{LxGisLxView.DND_ALL_MODES,
                    LxGisLxView.DND_EDITOR_MODE,
                    LxGisLxView.DND_NO_MODES,
                    LxGisLxView.DND_STANDARD_MODE,
                    LxGisLxView.DND_SILENT_MODE},
          new String[]{"Always",
                       "Editor mode",
                       "Never",
                       "Standard mode",
                       "Silent mode"},
          new String[]{"LxGisLxView.DND_ALL_MODES",
                       "LxGisLxView.DND_EDITOR_MODE",
                       "LxGisLxView.DND_NO_MODES",
                       "LxGisLxView.DND_STANDARD_MODE",
                       "LxGisLxView.DND_SILENT_MODE"});
  }
}
