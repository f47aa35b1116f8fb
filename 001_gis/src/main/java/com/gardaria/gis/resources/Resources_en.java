/*
 * English variant of Resources; the _en suffix follows ResourceBundle's locale naming, and its
 * entries are read from the given stream.
 */
package com.gardaria.gis.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public final class Resources_en extends PropertyResourceBundle {
    
    /**
     * Creates a new instance of Resources_en
     */
    
    public Resources_en(InputStream ir) throws IOException {
        super (ir);
    }
}
