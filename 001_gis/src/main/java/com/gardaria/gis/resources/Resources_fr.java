/*
 * French variant of Resources; the _fr suffix follows ResourceBundle's locale naming, and its
 * entries are read from the given stream.
 */
package com.gardaria.gis.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public final class Resources_fr extends PropertyResourceBundle {
    
    /**
     * Creates a new instance of Resources_fr
     */
    
        public Resources_fr(InputStream ir) throws IOException {
        super (ir);
    }
}
