/*
 * Resource bundle whose key/value pairs are read from the supplied properties stream; reading
 * failures surface as IOException.
 */
package com.gardaria.gis.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public final class Resources extends PropertyResourceBundle {
    
    /**
     * Creates a new instance of Resources
     */
    
    public Resources(InputStream ir) throws IOException {
        super (ir);
    }
}
