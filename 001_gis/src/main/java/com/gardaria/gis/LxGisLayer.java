package com.gardaria.gis;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Represent a visual layer in a GIS document. A layer
 * can contain any number of LxGisComponent.
 * <br>A layer may be used to represent a coverture
 * of territory (countries, seas, earth, ...), a theme
 * or a set of informations gathered on the field (restaurants,
 * mobile phones, pizza makers, ...).
 *
 */
public class LxGisLayer extends Properties implements LxGisSerializable {

	/** Property name of the layer's user defined name. */
	public static final String PROPERTY_NAME = "name";

	/** Class version number. */
	static final byte _version = 1;

	static int _hashcodeSeed = 1234;

	int _hashcode = 0;

	/** Ordered list of component groups contained in this layer. */
	LxGisVector _groupMap;

	int _layerObjectCount;

	/**
	 * Default constructor used by unserialization, you should add
	 * an entry PROPERTY_NAME in the properties.
	 *
	 */
	public LxGisLayer() {
		super();
		_hashcode = _hashcodeSeed++;

		_groupMap = new LxGisVector(1);
		_layerObjectCount = 0;
	}

	/**
	 * Creates a new layer.
	 * @param name user defined name used to identify
	 * the layer.
	 * @param groupsCount number of groups expected to be
	 * inserted in this layer.
	 */
	public LxGisLayer(String name, int groupsCount) {
		super();
		put(PROPERTY_NAME, name);

		this._groupMap = new LxGisVector(groupsCount);

		_layerObjectCount = 0;
		_hashcode = _hashcodeSeed++;
	}

	public int getGroupCount() {
		return _groupMap.size();
	}

	public int getObjectCount() {
		return _layerObjectCount;
	}

	public LxGisGroup getGroup(int groupIndex) throws ArrayIndexOutOfBoundsException {
		return (LxGisGroup) _groupMap.elementAt(groupIndex);
	}

	/**
	 * Locates the index of a group that contains a property with the specified name and value.
	 * @param name name of the searched property.
	 * @param value value of the searched property.
	 * @return index of the group within this layer of the first group which
	 * contains the specified property or a negative value when no group match 
	 * the parameters.
	 */
	public int getGroupByProperty(String name, String value) {
		int gcount = this._groupMap.size();
		for (int i = 0; i < gcount; i++) {
			String grname = ((LxGisGroup) this._groupMap.elementAt(i)).getProperty(name);
			if (grname != null && grname.equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public int addGroup(LxGisGroup g) {
		this._groupMap.add(g);

		// Returns the index of the newly inserted group within this layer.
		return this._groupMap.size() - 1;
	}

	/////////////////////////////////////////////////////////////////
	// LxGisSerializable interface methods
	/////////////////////////////////////////////////////////////////

	/**
	 * Registers this class for the LxGisSerialization.
	 */
	public static void registerClass() {
		LxGisSerializer.registerClass("LRI", LxGisLayer.class);
	}

	public void writeObject(ObjectOutputStream w) throws IOException {

		// Store class implementation version.
		w.writeByte(_version);

		// Store the "getProperty(key)" key-value pairs. 
		int proccount = size();
		w.writeInt(proccount);
		for (Enumeration enumeration = keys(); enumeration.hasMoreElements();) {
			final String pname = (String) enumeration.nextElement();
			w.writeObject(pname);
			w.writeObject(getProperty(pname));
		}

		// Store the groups
		int groupCount = getGroupCount();
		w.writeInt(groupCount);
		for (int g = 0; g < groupCount; g++) {
			LxGisSerializer.writeObject(getGroup(g), w);
		}
	}

	public void readObject(ObjectInputStream r) throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// Class implementation version, not used.
		r.readByte();

		// Loads the properties
		int proccount = r.readInt();
		for (int pcount = 0; pcount < proccount; pcount++) {
			put((String) r.readObject(), (String) r.readObject());
		}

		// Loads the group definitions
		int groupCount = r.readInt();
		_groupMap = new LxGisVector(1);

		for (int g = 0; g < groupCount; g++) {
			addGroup((LxGisGroup) LxGisSerializer.readObject(r));
		}
	}

	public int hashCode() {
		return _hashcode;
	}

	/** A layer equals only itself, as its hash code is its own; two layers may share a name. */
	public boolean equals(Object o) {
		return this == o;
	}

}
