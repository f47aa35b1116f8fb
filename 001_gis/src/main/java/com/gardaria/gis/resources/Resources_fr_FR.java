/*
 * France French variant; the _fr_FR suffix matches ResourceBundle locale naming, with entries
 * loaded from the supplied stream.
 */
package com.gardaria.gis.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public final class Resources_fr_FR extends PropertyResourceBundle {
    
    /**
     * Creates a new instance of Resources_fr_FR
     */
    
        public Resources_fr_FR(InputStream ir) throws IOException {
        super (ir);
    }
}
