/*
 * United States English variant; the _en_US suffix matches ResourceBundle locale naming, with
 * entries loaded from the supplied stream.
 */
package com.gardaria.gis.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public final class Resources_en_US extends PropertyResourceBundle {
    
    /**
     * Creates a new instance of Resources_en_US
     */
    
    public Resources_en_US(InputStream ir) throws IOException {
        super (ir);
    }
}
