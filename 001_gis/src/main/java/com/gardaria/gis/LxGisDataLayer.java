/*
 * Ordered list of the LxGisDataGroup objects in one layer. Groups are appended and then read back
 * by position.
 */
package com.gardaria.gis;

class LxGisDataLayer {

    final LxGisVector            _groupMap;

    public LxGisDataLayer (int capacity) {
		_groupMap = new LxGisVector (capacity);
    }

    public void addGroup (LxGisDataGroup g) {
		_groupMap.add (g);
    }

    public int getGroupCount () {
		return _groupMap.size();
    }
    public LxGisDataGroup getGroup (int i) 
		throws ArrayIndexOutOfBoundsException {
		return (LxGisDataGroup) _groupMap.elementAt (i);
	}
}
