package com.gardaria.gis.jloox;

import java.beans.PropertyEditorSupport;

/**
* Property editor of an int property that takes one of a few values, each shown by a tag.
* <P>L'&eacute;diteur d'une propri&eacute;t&eacute; enti&egrave;re &agrave; valeurs nomm&eacute;es.
*/
public class IntegerTagEditor extends PropertyEditorSupport
{
  private final int[] _values;
  private final String[] _tags;
  private final String[] _javaInitStrings;

  /**
   * Entries at the same index in the three arrays describe the same value.
   */
  public IntegerTagEditor(int[] values, String[] tags, String[] javaInitStrings)
  {
    _values = values;
    _tags = tags;
    _javaInitStrings = javaInitStrings;
  }

  public String[] getTags()
  {
    return _tags;
  }

  /**
   * The tag of the current value (the first entry with that value), or null for a value not listed.
   */
  public String getAsText()
  {
    int i = indexOf();
    return i < 0 ? null : _tags[i];
  }

  public void setAsText(String text) throws IllegalArgumentException
  {
    for (int i = 0; i < _tags.length; i++)
      if (_tags[i].equals(text)) {
        setValue(Integer.valueOf(_values[i]));
        return;
      }
    throw new IllegalArgumentException(text);
  }

  public String getJavaInitializationString()
  {
    int i = indexOf();
    return i < 0 ? String.valueOf(getValue()) : _javaInitStrings[i];
  }

  private int indexOf()
  {
    Object v = getValue();
    if (v instanceof Integer)
      for (int i = 0; i < _values.length; i++)
        if (_values[i] == ((Integer)v).intValue())
          return i;
    return -1;
  }
}
