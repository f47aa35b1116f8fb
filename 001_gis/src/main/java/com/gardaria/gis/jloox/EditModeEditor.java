/*
 * Offers the three edit-mode constants of LxGisLxView as an integer tag editor, each with a
 * display label and its qualified constant name.
 */
package com.gardaria.gis.jloox;

/** 
* Tag editor for EditMode.
* <P>L'&eacute;diteur de tag pour le mode d'&eacute;dition.
*/
public class EditModeEditor extends IntegerTagEditor
{
  public EditModeEditor()
  {
    // Keep the three arrays the same length and in the same order, since entries match by
    // position.
    super(new int[]{LxGisLxView.STANDARD_MODE,
                    LxGisLxView.EDITOR_MODE,
                    LxGisLxView.SILENT_MODE},
          new String[]{"Standard mode",
                       "Editor mode",
                       "Silent mode"},
          new String[]{"LxGisLxView.STANDARD_MODE",
                       "LxGisLxView.EDITOR_MODE",
                       "LxGisLxView.SILENT_MODE"});
  }
}
