package com.gardaria.gis;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * LxGisSerializable interface is to be implemented by classes which
 * works with the LxGisSerializer.
 *
 */

public interface LxGisSerializable {

    public void writeObject(ObjectOutputStream oos) throws IOException;

    public void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException,
               InstantiationException, IllegalAccessException;

}
