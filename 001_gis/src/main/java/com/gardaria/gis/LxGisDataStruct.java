/*
 * Stores map components in a quadtree, where each node keeps its own objects by layer index and
 * group index and hands an object down to the first of its four quadrant children whose bounds
 * contain it. The nodes share one LxGisData. That object holds the global layers and their object
 * counts, the maximum depth, which grows as deeper nodes are built, and the per-tree object limit.
 * Insertion, drawing, lookup, enumeration, layer reordering and serialization all walk the tree
 * recursively, visiting nw, ne, sw and se in that fixed order. The serialized format records each
 * node's objects, then a 1 or 0 flag for each child followed by that child's data.
 */
package com.gardaria.gis;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class LxGisDataStruct {

      /**
       * Indexed by layer number; each entry is an LxGisDataLayer whose groups hold the components
       * stored at this node itself.
       */
      final LxGisVector _layerMap;
      final int _depth;
      /**
       * Counts every addObject call that reached this node, including objects it then passed down
       * to a child, so it covers the whole subtree.
       */
      int _totalObjectCount;
      /**
       * Counts only the objects stored in this node's own groups; it is compared against the
       * per-tree limit in addObject.
       */
      int _objectCount;

      /**
       * Static, so it counts every node built in the process, across all trees.
       */
      static int _dataStructCount=0;
      final LxGisData _gisData;
      static int fileID=0;

      final LxGisTilableWorldBounds _bounds;
      LxGisDataStruct _nw;
      LxGisDataStruct _ne;
      LxGisDataStruct _sw;
      LxGisDataStruct _se;

    void doReconnect(LxGisDataStruct newstruct, LxGisDataStruct oldstruct) 
    {
	// Moves every component of the old subtree into newstruct under the same layer and group
	// index. The old tree's groups are read but not emptied.
	for(int j=0; j<oldstruct._layerMap.size(); j++) {
	    LxGisDataLayer layer=oldstruct.getLayer(j);
	    for(int k=0; k<layer.getGroupCount(); k++) {
		Enumeration e=layer.getGroup(k).elements();
		while(e.hasMoreElements()) {
		    LxGisComponent comp = (LxGisComponent)e.nextElement();
		    if(comp instanceof LxGisAdjustableComponent) {
			((LxGisAdjustableComponent)comp).resetBounds();
		    }

		    newstruct.addObject(comp, j, k);
		    // addObject raises the global layer count once where the component lands, so this
		    // decrement keeps that count at one per component.
		    _gisData.getLayer(j)._layerObjectCount--;
		}
	    }
	}
	if(oldstruct._nw != null) {
	    doReconnect(newstruct, oldstruct._nw);
	}
	if(oldstruct._ne != null) {
	    doReconnect(newstruct, oldstruct._ne);
	}
	if(oldstruct._sw != null) {
	    doReconnect(newstruct, oldstruct._sw);
	}
	if(oldstruct._se != null) {
	    doReconnect(newstruct, oldstruct._se);
	}

    }


    /**
     * Rehash this DataStruct
     */
    public LxGisDataStruct rehash()
    {
	// The new root has this node's depth but takes the full data bounds rather than this node's
	// bounds, so every component finds a place in it.
	LxGisDataStruct newstruct=new LxGisDataStruct(_depth, _gisData, _gisData._bounds);
	doReconnect(newstruct, this);
	return newstruct;
    }

    public int getTotalObjectCount()
    {
	return(_totalObjectCount);
    }

    public LxGisDataStruct(int depth, LxGisData data, LxGisTilableWorldBounds bounds) {

	// Each node registers with the shared data: a depth deeper than any seen so far becomes the
	// new maximum depth. That lets nodes at the old maximum pass objects down on later inserts.
	_dataStructCount++;
	_totalObjectCount=0;
	_objectCount=0;
	_depth= depth;
	_bounds = bounds;
	_gisData = data;
	
	if(_depth > _gisData.getMaximumDepth()) 
	    _gisData.setMaximumDepth(_depth);
	
	_gisData.addTree();
	_layerMap = new LxGisVector(data.getLayerInitialCount());
	_nw = null;
	_ne = null;
	_sw = null;
	_se = null;
    }
    
    public LxGisTilableWorldBounds getBounds() { return _bounds; }
    
    public boolean contains(LxGisComponent obj) 
    {
	// True only when the component's bounds lie wholly inside this node's bounds; getObjectInfo
	// relies on this to choose its path.
	return getBounds().contains(obj.getBounds());
    }

    public LxGisDataLayer getLayer(int l) {
	return (LxGisDataLayer)_layerMap.elementAt(l);
    }

    private void addNecessaryLayers(int layer, int group) 
    {
	// Grows the node's layer list up to the index, then grows that one layer's groups. Example:
	// with 2 layers and a call for layer 4, group 1, the node adds layers 2, 3 and 4, and only
	// layer 4 gets groups 0 and 1.
	if(layer >= _layerMap.size()) {
	    for(int i=_layerMap.size(); i<=layer; i++) {
		_layerMap.add(new LxGisDataLayer(_gisData.getGroupInitialCount()));
	    }
	}
	
	LxGisDataLayer tmpLay = getLayer(layer);
	if(group >= tmpLay.getGroupCount()) {
	    for(int i=tmpLay.getGroupCount(); i<=group; i++) {
		tmpLay.addGroup(new LxGisDataGroup(_gisData.getObjectInitialCount()));
	    }
	}

	// The shared LxGisData must have the same layer and group slots, so any missing global layers
	// are created as "no_name" layers.
	if(layer >= _gisData.getLayerCount()) {
	    for(int i=_gisData.getLayerCount(); i<=layer; i++) {
		_gisData.addLayer(new LxGisLayer("no_name", _gisData.getGroupInitialCount()));
	    }
	}

	LxGisLayer tmpGisLay = _gisData.getLayer(layer);

	if(group>=tmpGisLay.getGroupCount()) {
	    for(int i=tmpGisLay.getGroupCount(); i<=group; i++) {
		tmpGisLay.addGroup(new LxGisGroup());
	    }
	}
    }
    

    void addObject(LxGisComponent obj, int layer, int group) 
    {
	boolean addit=false;
	// Incremented before the routing decision, so it rises whether the object is stored here or in
	// a descendant.
	_totalObjectCount++;
	LxGisWorldBounds objBounds=obj.getBounds();
	boolean tryaddit = true;
	if(obj instanceof LxGisAdjustableComponent) {
            LxGisAdjustableComponent adjobj = (LxGisAdjustableComponent)obj;
	    // An adjustable component whose bounds are not yet updated is never routed down; it stays
	    // in this node until draw settles its bounds.
	    tryaddit = adjobj.boundsUpdated();
	}
	boolean haschildren, canshare;
	// Nodes above the maximum depth always try the children. A node at the maximum shares only if
	// it already has children, or if the per-tree limit is positive and exceeded. Example: with a
	// limit of 100, the first 101 objects stay here; the next one sees _objectCount of 101, which
	// is greater than 100.
	canshare = (_depth < _gisData.getMaximumDepth());
	haschildren = (_nw != null || 
		       _sw != null ||
		       _ne != null ||
		       _se != null);
	if(tryaddit) {
	    if(!canshare) {
		if(haschildren)canshare = true;
		
		if(!canshare) {
		    if(_gisData.getMaximumObjectPerTree() > 0
		       && _objectCount > _gisData.getMaximumObjectPerTree()) {
			canshare = true;
		    }
		} 
	    } 
	}
	if(tryaddit && canshare) {
	    // An existing child's own bounds are used; a missing quadrant's bounds come from tiling
	    // this node's bounds.
	    LxGisTilableWorldBounds nwbounds;
	    if(haschildren) {
		if(_nw == null) {
		    nwbounds = _bounds.getNWTile();
		} else {
		    nwbounds = _nw.getBounds();
		}
	    } else {
		nwbounds = _bounds.getNWTile();
	    }
	    LxGisTilableWorldBounds nebounds;
	    if(haschildren) {
		if(_ne == null) {
		    nebounds = _bounds.getNETile();
		} else {
		    nebounds = _ne.getBounds();
		}
	    } else {
		nebounds = _bounds.getNETile();
	    }
	    LxGisTilableWorldBounds swbounds;
	    if(haschildren) {
		if(_sw == null) {
		    swbounds = _bounds.getSWTile();
		} else {
		    swbounds = _sw.getBounds();
		}
	    } else {
		swbounds = _bounds.getSWTile();
	    }
	    LxGisTilableWorldBounds sebounds;
	    if(haschildren) {
		if(_se == null) {
		    sebounds = _bounds.getSETile();
		} else {
		    sebounds = _se.getBounds();
		}
	    } else {
		sebounds = _bounds.getSETile();
	    }

	    // The quadrants are tried in the order nw, ne, sw, se and the first that fully contains
	    // the object wins. An object that straddles a tile edge, or has null bounds, falls through
	    // and is stored here.
	    if(objBounds != null) {
		if(nwbounds.contains(objBounds)) {
		    if(_nw == null) {
			_nw= new LxGisDataStruct(_depth+1, _gisData, nwbounds);
		    }
		    _nw.addObject(obj, layer, group);
		    addit = true;
		} else if(nebounds.contains(objBounds)) {
		    if(_ne == null) {
			_ne= new LxGisDataStruct(_depth+1, _gisData, nebounds);
		    }
		    _ne.addObject(obj, layer, group);
		    addit = true;
		} else if(swbounds.contains(objBounds)) {
		    if(_sw== null) {
			_sw= new LxGisDataStruct(_depth+1, _gisData, swbounds);
		    }
		    _sw.addObject(obj, layer, group);
		    addit = true;
		} else if(sebounds.contains(objBounds)) {
		    if(_se == null) {
			_se= new LxGisDataStruct(_depth+1, _gisData, sebounds);
		    }
		    _se.addObject(obj, layer, group);
		    addit = true;
		}
	    }
	}
	if(!addit) {
	    // Stores the object locally after making sure its layer and group slots exist here and in
	    // the shared data.
	    addNecessaryLayers(layer, group);
	    getLayer(layer).getGroup(group).addObject(obj);
	    _gisData.getLayer(layer)._layerObjectCount++;
	    _objectCount++;
	}

    }

void draw(LxGisView geo, LxGisTilableWorldBounds vbounds, int layer, int group)
{
  // Children that intersect the view are drawn first, so this node's own objects paint over
  // theirs.
  if(_nw != null) {
    if(_nw.getBounds().intersects(vbounds)) {
      _nw.draw(geo, vbounds, layer, group);
    }
  }
  if(_ne != null) {
    if(_ne.getBounds().intersects(vbounds)) {
      _ne.draw(geo, vbounds, layer, group);
    }
  }
  if(_sw != null) {
    if(_sw.getBounds().intersects(vbounds)) {
      _sw.draw(geo,vbounds, layer, group);
    }
  }
  if(_se != null) {
    if(_se.getBounds().intersects(vbounds)) {
      _se.draw(geo,vbounds, layer, group);
    }
  }

  if(layer < _layerMap.size()) {
    LxGisDataLayer tmplay = getLayer(layer);
    if(group < tmplay.getGroupCount()) {
      LxGisDataGroup tmpgrp = tmplay.getGroup(group);
      LxGisVector toreorder=null;
      Enumeration enum1=tmpgrp.elements();
      while(enum1.hasMoreElements()) {
	LxGisComponent lxgiscompo = (LxGisComponent)enum1.nextElement();
        if(lxgiscompo instanceof LxGisAdjustableComponent) {
          LxGisAdjustableComponent adjproj =(LxGisAdjustableComponent)lxgiscompo;
          // An adjustable component whose bounds are stale gets updateBounds against the global
          // group and the view. It is then drawn without the view test, whether or not the update
          // moved it.
          if(!adjproj.boundsUpdated()) {
            if(adjproj.updateBounds(_gisData.getLayer(layer).getGroup(group), geo)) {
	      if(toreorder == null) {
		toreorder = new LxGisVector(10000);
	      }
	      toreorder.add(lxgiscompo);
            }
	    lxgiscompo.draw(geo);
	    continue; // drawn once on this paint, not again by the test below
          }
        }
	LxGisWorldBounds componbounds ;
	componbounds=lxgiscompo.getBounds();
	if( vbounds.intersects(componbounds) ) {
	  lxgiscompo.draw(geo);
	}
      }
      // Components whose update returned true are queued until the enumeration has finished. Each
      // is then taken out of this node and re-inserted from the shared data, so its new bounds
      // decide where it lands.
      if(toreorder != null ) {
      	for(int i=0, s=toreorder.size(); i<s; i++) {
	  LxGisComponent comp = (LxGisComponent)toreorder.get(i);
	  removeObject(comp, layer, group);
	  _gisData.addObject(comp, layer, group);
	}
      }
    }
  }
}

void removeObject(LxGisComponent compo, int Layernum, int Group)
{
	// The caller must pass the node, layer and group that actually hold the component, as
	// getObjectInfo reports them.
	LxGisDataLayer tmplay= getLayer(Layernum);
	LxGisLayer tmpgislay=_gisData.getLayer(Layernum);
        LxGisDataGroup  tmpgrp= tmplay.getGroup(Group);
	// Only this node's counters change; LxGisData.removeObject lowers the root's total too.
	_totalObjectCount--;
	_objectCount--;
	tmpgislay._layerObjectCount--;
	tmpgrp.removeObject(compo);
}
Enumeration getObjects(int Layer, int Group)
{
	// Each public getObjects gathers one enumeration per matching group, in depth-first order with
	// this node first. initAll must run after gathering, or the result reports no elements.
	ObjectEnumeration result = new ObjectEnumeration();
	getObjects(this, Layer, Group, result);
	result.initAll();
	return result;
}
Enumeration getObjects(int Layer, int Group, LxGisTilableWorldBounds pjbounds)
{
	ObjectEnumeration result = new ObjectEnumeration();
	getObjects(this, Layer, Group, result, pjbounds);
	result.initAll();
	return result;
}
Enumeration getObjects() {
  ObjectEnumeration result = new ObjectEnumeration();
  getObjects(this, result);
  result.initAll();
  return result;
}

Enumeration getObjects(LxGisTilableWorldBounds pjbounds) {
  ObjectEnumeration result = new ObjectEnumeration();
  getObjects(this, result, pjbounds);
  result.initAll();
  return result;
}

void getObjects(LxGisDataStruct datastrs, int Layer, int Group, ObjectEnumeration result)
{
	LxGisDataLayer tmplay  = null;
	LxGisDataGroup tmpgrp  = null;
	// A layer or group index beyond what this node holds just skips the node's own objects; the
	// children are still searched.
	try {
	    tmplay  = datastrs.getLayer(Layer);
	} catch(ArrayIndexOutOfBoundsException ee) {}
	if(tmplay != null) {
	    try {
		tmpgrp  = tmplay.getGroup(Group);
	    } catch(ArrayIndexOutOfBoundsException ee) {}
	}
	if(tmpgrp != null) {
	    // Adds the group's own enumeration, so the result reflects the group as it stands when it
	    // is read.
	    result._enums.add(tmpgrp.elements());
	}
	if(datastrs._nw != null)
	    getObjects(datastrs._nw, Layer, Group, result);
	if(datastrs._ne != null)
	    getObjects(datastrs._ne, Layer, Group, result);
	if(datastrs._sw != null)
	    getObjects(datastrs._sw, Layer, Group, result);
	if(datastrs._se != null)
	    getObjects(datastrs._se, Layer, Group, result);
}
void getObjects(LxGisDataStruct datastrs, int Layer, int Group, ObjectEnumeration result, LxGisTilableWorldBounds pjbounds)
{
	LxGisDataLayer tmplay = null;
	LxGisDataGroup tmpgrp = null;
	try {
	    tmplay = datastrs.getLayer(Layer);
	} catch(ArrayIndexOutOfBoundsException ee) {}
	if(tmplay != null) {
	    try {
		tmpgrp = tmplay.getGroup(Group);
	    } catch(ArrayIndexOutOfBoundsException ee) {}
	}
	if(tmpgrp  != null) {
		// The matching components are copied into a fresh Vector per group, so the result is a
		// snapshot filtered by intersection. The children are visited whatever their bounds.
		Vector matches = new Vector();
		Enumeration enum1= tmpgrp.elements();
		while(enum1.hasMoreElements() ) {
		    LxGisComponent comp= (LxGisComponent)enum1.nextElement();
		    if( pjbounds.intersects(comp.getBounds()) ) {
			matches.add(comp);
		    }
		}
		result._enums.add(matches.elements());
	}
	if(datastrs._nw!= null) {
	    getObjects(datastrs._nw, Layer, Group, result, pjbounds);
	}
	if(datastrs._ne!= null) {
	    getObjects(datastrs._ne, Layer, Group, result, pjbounds);
	}
	if(datastrs._sw!= null) {
	    getObjects(datastrs._sw, Layer, Group, result, pjbounds);
	}
	if(datastrs._se!= null) {
	    getObjects(datastrs._se, Layer, Group, result, pjbounds);
	}
}


void getObjects(LxGisDataStruct datastrs, ObjectEnumeration result, LxGisTilableWorldBounds pjbounds)
{
    
	// The same intersection filter applied to every layer and group of each node.
	for(int lay=0,s1=datastrs._layerMap.size(); lay< s1; lay++) {
	    LxGisDataLayer tmplay = datastrs.getLayer(lay);
	    for(int gr =0 ,s2=tmplay.getGroupCount(); gr< s2; gr++) {
		LxGisDataGroup tmpgrp= tmplay.getGroup(gr);
		if(tmpgrp != null) {
		    Vector matches = new Vector();
		    Enumeration enum1= tmpgrp.elements();
		    while(enum1.hasMoreElements()) {
			LxGisComponent comp= (LxGisComponent)enum1.nextElement();
			if( pjbounds.intersects(comp.getBounds()) ) {
			    matches.add(comp);
			}
		    }
			result._enums.add(matches.elements());
		}
	    }
	}

	if(datastrs._nw!= null) {
	    getObjects(datastrs._nw, result, pjbounds);
	}
	if(datastrs._ne!= null) {
	    getObjects(datastrs._ne, result, pjbounds);
	}
	if(datastrs._sw!= null) {
	    getObjects(datastrs._sw, result, pjbounds);
	}
	if(datastrs._se!= null) {
	    getObjects(datastrs._se, result, pjbounds);
	}
}

void getObjects(LxGisDataStruct datastrs, ObjectEnumeration result)
{
	// Enumerates every layer and group of every node with no filtering.
	for(int lay=0,s1=datastrs._layerMap.size(); lay< s1; lay++) {
	  LxGisDataLayer tmplay = datastrs.getLayer(lay);
	  for(int gr =0 ,s2=tmplay.getGroupCount(); gr< s2; gr++) {
	    LxGisDataGroup tmpgrp= tmplay.getGroup(gr);
	    result._enums.add(tmpgrp.elements());
	  }
	}
	if(datastrs._nw!= null) getObjects(datastrs._nw, result);
	if(datastrs._ne!= null) getObjects(datastrs._ne, result);
	if(datastrs._sw!= null) getObjects(datastrs._sw, result);
	if(datastrs._se!= null) getObjects(datastrs._se, result);
}

/**
 * Flattens the gathered list of enumerations into one stream, moving to the next enumeration
 * whenever the current one runs dry.
 */
class ObjectEnumeration implements Enumeration {
    public LxGisVector _enums = new LxGisVector(500);
    int _current=0;
    Enumeration _currentEnum=null;

    public boolean hasMoreElements() 
    {
	// Skips any run of empty enumerations. Example: with an empty A followed by B holding 2 items,
	// the first call finds A empty, advances to B and returns true.
	if(_currentEnum == null) return false;
	if(_currentEnum.hasMoreElements()) {
	    return true;
	} else {
	    do {
		next();
		if(_currentEnum == null) return false;
	    } while(!_currentEnum.hasMoreElements());
	    return true;
	}
    }
    public Object nextElement() 
    {
	// Returns null once every enumeration is exhausted.
	if(_currentEnum == null) return null;
	if(hasMoreElements()) {
	    return _currentEnum.nextElement();
	}
	return null;
    }

    public void initAll() 
    {
	// Points the cursor at the first enumeration; with no enumerations gathered, _currentEnum
	// stays null and iteration ends at once.
	if(_enums.size() > 0) {
	    _currentEnum = (Enumeration)_enums.get(_current);
	}
    }

    public void next() {
	_current++;
	if(_current < _enums.size()) {
	    _currentEnum = (Enumeration)_enums.get(_current);
	} else {
	    _currentEnum = null;
	}
    }

}
/**********************************************
 * Finds the object of the given layer nearest to the centre of the given bounds
 * @param bounds bounds to search around
 * @param layer layer to search in
 * Result nearest <code>LxGisComponent</code>, or null
 ***********************************************/

LxGisComponent findObject(LxGisTilableWorldBounds bounds, int layer)
{
    LxGisComponent result=null;
    LxGisComponent tm;
    // The search point is the centre of the given bounds. For example, x 10, y 20, width 4, height
    // 6 gives a centre at 12, 23.
    LxGisWorldPoint centre=new LxGisWorldBounds.Double(bounds.getX()+bounds.getWidth()/2, bounds.getY()+bounds.getHeight()/2, 0, 0);

    double distance=0;
    double tmpdistance;

    if(_nw != null ) {
	if(_nw.getBounds().intersects(bounds))    {
	    tm=_nw.findObject(bounds, layer);
	    if(tm!= null) {				
		tmpdistance=tm.getDistance(centre);
		// The result == null test makes the first hit win whatever the distance holds; after that,
		// a child's hit replaces the best only if it is strictly nearer.
		if( (result == null) || (tmpdistance < distance) )  {
		    result=tm;
		    distance =tmpdistance;
		}
	    }
	}
    }
    if(_ne!= null ) {
	if(_ne.getBounds().intersects(bounds)) {
	    tm=_ne.findObject(bounds, layer);
	    if(tm!= null) {				
		tmpdistance=tm.getDistance(centre);
		if( (result == null) || (tmpdistance < distance) ) {
		    result=tm;
		    distance =tmpdistance;
		}
	    }
	}
    }
    if(_sw!= null ) {
	if(_sw.getBounds().intersects(bounds)) {
	    tm=_sw.findObject(bounds, layer);
	    if(tm!= null) {				
		tmpdistance=tm.getDistance(centre);
		if( (result==null) || (tmpdistance < distance)) {
		    result=tm;
		    distance =tmpdistance;
		}
	    }
	}
    }
    if(_se!= null ) {
	if(_se.getBounds().intersects(bounds))  {
	    tm=_se.findObject(bounds, layer);
	    if(tm!= null) {				
		tmpdistance=tm.getDistance(centre);
		if( (result==null) || (tmpdistance < distance)) {
		    result=tm;
		    distance =tmpdistance;
		}
	    }
	}
    }

    // This node's own objects of the layer are compared from every group, with no bounds test. The
    // <= lets a tie go to the object seen later here, over a child's hit.
    if(layer < _layerMap.size()) {
	LxGisDataLayer tmplay=getLayer(layer);

	for(int groupi=0; groupi<tmplay.getGroupCount(); groupi++)   {
	    Enumeration enum1 = tmplay.getGroup(groupi).elements();
	    while(enum1.hasMoreElements())   {
		LxGisComponent  obj = (LxGisComponent)enum1.nextElement();
		if(obj != null )   {     
		    tmpdistance=obj.getDistance(centre);
		    if( (result==null) || tmpdistance <= distance ) {
			result = obj;
			distance = tmpdistance;	
		    }
		}
	    }
	}
    }
    return result;
}
/**
 * Records where a component was found: the node, plus the layer and group indices within it.
 * getStruct returns null for instances made with the three-argument constructor.
 */
static class ObjectInfo {
    transient int _group;
    transient int _layer;
    transient LxGisDataStruct _struct;
    transient LxGisComponent _obj;

    public LxGisDataStruct getStruct()
    {
	return _struct;
    }

    public LxGisComponent getObject()
    {
	return _obj;
    }
    public int getLayerIndex() 
    {
	return _layer;
    }
    public int getGroupIndex() 
    {
	return _group;
    }

    ObjectInfo(LxGisComponent obj, LxGisDataStruct struct, int Layer, int Group) {
	_obj = obj;
	_group = Group;
	_layer = Layer;
	_struct = struct;
    }
    ObjectInfo(LxGisComponent obj, int Layer, int Group) {
	_obj = obj;
	_group = Group;
	_layer = Layer;
	_struct = null;
    }
}


/**
 * Descends into each child whose bounds contain the component's current bounds, then searches this
 * node, which may hold it (a text placed before its bounds were known, or one of the first objects
 * under a per-tree limit). Returns null when the component is not found along that path.
 */
ObjectInfo getObjectInfo(LxGisComponent obj)
{
    if(_nw != null ) {
	if(_nw.contains(obj)) {
	    ObjectInfo info = _nw.getObjectInfo(obj); if(info != null) return info;
	}
    }
    if(_ne!= null ) {
	if(_ne.contains(obj)) {
	    ObjectInfo info = _ne.getObjectInfo(obj); if(info != null) return info;
	}
    }
    if(_sw!= null ) {
	if(_sw.contains(obj)) {
	    ObjectInfo info = _sw.getObjectInfo(obj); if(info != null) return info;
	}
    }
    if(_se!= null ) {
	if(_se.contains(obj)) {
	    ObjectInfo info = _se.getObjectInfo(obj); if(info != null) return info;
	}
    }

    // Checks this node's groups in layer order, then group order; the first group that holds the
    // component gives the indices returned.
    for(int l=0; l<_layerMap.size(); l++)   {
      LxGisDataLayer tmplay=getLayer(l);
      for(int g=0; g<tmplay.getGroupCount(); g++)   {
	if( tmplay.getGroup(g).contains(obj))   {
	  return new ObjectInfo(obj, this, l, g);
	}
      }
    }
    return null;
}

void writeObject(ObjectOutputStream outs, boolean withid, boolean withstatus) throws IOException
{
      // Writes the layer count, then for each layer its group count, then for each group its
      // object count followed by its components. After that come four flags for nw, ne, sw and se,
      // each 1 and followed by that subtree when the child exists, otherwise 0. A reader must
      // consume the fields in exactly this order.
      outs.writeInt(_layerMap.size());
      for(int l=0; l<_layerMap.size(); l++) {
	LxGisDataLayer tmplay=getLayer(l);
	outs.writeInt(tmplay.getGroupCount());
	for(int g=0; g<tmplay.getGroupCount(); g++)   {
	  LxGisDataGroup dataGroup=tmplay.getGroup(g);
	  outs.writeInt(dataGroup.getObjectCount());
	  Enumeration enum1= dataGroup.elements();
	  while(enum1.hasMoreElements()) {
	    LxGisComponent comp =(LxGisComponent)enum1.nextElement();
            writeComponent(comp, outs, withid, withstatus);
	  }
	}
      }
      if(_nw != null) {
       outs.writeInt(1);
       _nw.writeObject(outs, withid, withstatus);
      } else {
       outs.writeInt(0);
      }
      if(_ne != null) {
       outs.writeInt(1);
       _ne.writeObject(outs, withid, withstatus);
      } else {
       outs.writeInt(0);
      }
      if(_sw != null) {
       outs.writeInt(1);
       _sw.writeObject(outs, withid, withstatus);
      } else {
       outs.writeInt(0);
      }
      if(_se != null) {
       outs.writeInt(1);
       _se.writeObject(outs, withid, withstatus);
      } else {
       outs.writeInt(0);
      }
}

void writeComponent(LxGisComponent comp, ObjectOutputStream outs,
                    boolean withid, boolean withstatus) 
    throws IOException
{
    // Each component always takes three records: itself, its ID or null, and its status or null. A
    // reader can therefore consume three records per component whatever the flags were.
    LxGisSerializer.writeObject(comp, outs);
    if(withid) {
	LxGisSerializer.writeObject(comp.getID(), outs);
    } else {
	LxGisSerializer.writeObject(null, outs);
    }
    
    if(withstatus) {
	LxGisSerializer.writeObject(comp.getStatus(), outs);
    } else {
	LxGisSerializer.writeObject(null, outs);
    }
}

void writeObject(ObjectOutputStream outs, boolean withid, boolean withstatus, LxGisTilableWorldBounds tilebounds) throws IOException
{
      outs.writeInt(_layerMap.size());
      for(int l=0; l<_layerMap.size(); l++)   {
	LxGisDataLayer tmplay=getLayer(l);
	outs.writeInt(tmplay.getGroupCount());
	for(int g=0; g<tmplay.getGroupCount(); g++)   {
	  LxGisDataGroup dataGroup=tmplay.getGroup(g);
          Enumeration e2=dataGroup.elements();
	  // The count must come before the components in the stream, so one pass counts the components
	  // that intersect the tile and a second pass writes them.
	  int counter=0;
	  while(e2.hasMoreElements()) {
             LxGisComponent comp=(LxGisComponent)e2.nextElement();
	     if(tilebounds.intersects(comp.getBounds())) counter++;
	  }
	  outs.writeInt(counter);
	  Enumeration enum1= dataGroup.elements();
	  while(enum1.hasMoreElements())	{
	    LxGisComponent comp =(LxGisComponent)enum1.nextElement();
	    if(tilebounds.intersects(comp.getBounds())) {
              writeComponent(comp, outs, withid, withstatus);
	    } 
	  }
	}
      }
      // A child outside the tile is written as flag 0, as if it were absent, so its whole subtree
      // is left out.
      if(_nw != null && _nw.getBounds().intersects(tilebounds)) {
       outs.writeInt(1);
       _nw.writeObject(outs, withid, withstatus, tilebounds);
      } else {
       outs.writeInt(0);
      }
      if(_ne != null && _ne.getBounds().intersects(tilebounds)) {
       outs.writeInt(1);
       _ne.writeObject(outs, withid, withstatus, tilebounds);
      } else {
       outs.writeInt(0);
      }
      if(_sw != null && _sw.getBounds().intersects(tilebounds)) {
       outs.writeInt(1);
       _sw.writeObject(outs, withid, withstatus, tilebounds);
      } else {
       outs.writeInt(0);
      }
      if(_se != null && _se.getBounds().intersects(tilebounds)) {
       outs.writeInt(1);
       _se.writeObject(outs, withid, withstatus, tilebounds);
      } else {
       outs.writeInt(0);
      }

}
ObjectOutputStream addToConfigFile(PrintWriter configFile, String dir)
throws IOException {
	// fileID is static, so file names are numbered across all nodes for the life of the process:
	// t0.jlg, t1.jlg and so on. Each file is a zip with one entry "a", and the caller must close
	// the returned stream to finish it. One line "x;y;width;height;file" goes to configFile per file.
	String fn = "t"+(fileID++)+".jlg";
	ZipOutputStream zipOut = new ZipOutputStream (new FileOutputStream(dir + "/"+ fn));
        // Reports each tile file name on standard output as it is created.
        System.out.println("Wrote "+fn);
	zipOut.putNextEntry(new ZipEntry("a"));
	ObjectOutputStream outs = new ObjectOutputStream(zipOut);
	// The bounds written are this node's bounds, not those of the objects in the file.
	configFile.println(getBounds().getX() + ";"
		       + getBounds().getY() + ";"
		       + getBounds().getWidth() + ";"
		       + getBounds().getHeight() + ";"
		       +fn);
	return outs;
}

void writeObject(PrintWriter configFile, boolean withid, boolean withstatus, String dir) throws IOException {
ObjectOutputStream outs = null;
try {

	// A subtree holding between 1 and 499 objects goes into a single tile file.
	if(getTotalObjectCount() > 0 && 
	   getTotalObjectCount() < 500) {
	    outs = addToConfigFile(configFile, dir);
	    writeObject(outs, withid, withstatus); 
	    outs.close();
	} else {
	    // For a larger subtree, this node's own objects, if any, get a file of their own, ending
	    // in four 0 child flags so a reader stops there. Example: a root with 1200 objects, 30 of
	    // them its own, writes those 30 to one file, and a child holding 400 then writes its whole
	    // subtree to another.
	    if(_objectCount> 0) {
		outs= addToConfigFile(configFile, dir);
		outs.writeInt(_layerMap.size());
		for(int l=0; l<_layerMap.size(); l++) {
		    LxGisDataLayer tmplay=getLayer(l);
		    outs.writeInt(tmplay.getGroupCount());
		    for(int g=0; g<tmplay.getGroupCount(); g++)   {
			LxGisDataGroup dataGroup=tmplay.getGroup(g);
			outs.writeInt(dataGroup.getObjectCount());
			Enumeration enum1=dataGroup.elements();
			while(enum1.hasMoreElements())  {
			    LxGisComponent comp= (LxGisComponent) enum1.nextElement();
                            writeComponent(comp, outs, withid, withstatus);
			}
		    }
		}
		outs.writeInt(0);
		outs.writeInt(0);
		outs.writeInt(0);
		outs.writeInt(0);
		outs.close();
	    }
            
	    // Each child that has objects then decides for itself, so deep, crowded regions are split
	    // over many files.
	    if(_nw != null && _nw.getTotalObjectCount()> 0) _nw.writeObject(configFile, withid, withstatus, dir); 
	    if(_ne != null && _ne.getTotalObjectCount()> 0) _ne.writeObject(configFile, withid, withstatus, dir); 
	    if(_sw != null && _sw.getTotalObjectCount()> 0) _sw.writeObject(configFile, withid, withstatus, dir); 
	    if(_se != null && _se.getTotalObjectCount()> 0) _se.writeObject(configFile, withid, withstatus, dir); 
	}
} finally {
    // A failed write reaches the caller, and the tile file it was writing is closed.
    if(outs != null) outs.close();
}
}
void countObjects(int depth) 
{
    // Children are counted before their parent. The depth passed in is reported to the shared data
    // with this node's local count, independent of _depth.
    if(_nw != null){ _nw.countObjects(depth+1); }
    if(_ne != null){ _ne.countObjects(depth+1); }
    if(_sw != null){ _sw.countObjects(depth+1); }
    if(_se != null){ _se.countObjects(depth+1); }                
    
    _gisData.countDataObject(depth, _objectCount);
}

public void setObjectLayer(ObjectInfo object, int layer, int group)
{
    // Does nothing if the layer and group are unchanged. Otherwise the component is removed from
    // its recorded node and re-inserted starting from that same node, so it can move deeper but
    // never to an ancestor. The ObjectInfo keeps its old indices afterwards.
    if((layer != object.getLayerIndex()) ||
       (group != object.getGroupIndex())) {
	LxGisComponent comp= object.getObject();
	object.getStruct().removeObject(comp, object.getLayerIndex(),object.getGroupIndex());
	object.getStruct().addObject(comp, layer,group);
    }
}

       public void raiseLayer(int layer)
    {

      // When this node holds the layer but has fewer layers than the shared data, it is padded to
      // the global layer count first, so the move works over the same index range.
      int s=_gisData.getLayerCount();
      if(  (_layerMap.size() > layer) && (_layerMap.size() < s) ) {
	addNecessaryLayers(s-1, 0);
      }
      _layerMap.raise(layer);
      if(_nw != null) { _nw.raiseLayer(layer); }
      if(_ne != null) { _ne.raiseLayer(layer); }
      if(_sw != null) { _sw.raiseLayer(layer); }
      if(_se != null) { _se.raiseLayer(layer); }
    }
    public void lowerLayer(int layer)
    {
      // The layer slot is created here first if missing, so the move has an entry to work on.
      addNecessaryLayers(layer, 0);
      _layerMap.lower(layer);
      if(_nw != null) { _nw.lowerLayer(layer); }
      if(_ne != null) { _ne.lowerLayer(layer); }
      if(_sw != null) { _sw.lowerLayer(layer); }
      if(_se != null) { _se.lowerLayer(layer); }
    }

    public void stepUpLayer(int layer)
    {
      // Same padding rule as raiseLayer, applied before the one-step move.
      int s=_gisData.getLayerCount();
      if(  (_layerMap.size() > layer) && (_layerMap.size() < s)) {
	addNecessaryLayers(s-1, 0);
      }
      _layerMap.stepUp(layer);
      if(_nw != null) { _nw.stepUpLayer(layer); }
      if(_ne != null) { _ne.stepUpLayer(layer); }
      if(_sw != null) { _sw.stepUpLayer(layer); }
      if(_se != null) { _se.stepUpLayer(layer); }
    }
    public void stepDownLayer(int layer)
    {
      // As in lowerLayer, the slot is created first if missing.
      addNecessaryLayers(layer, 0);
      _layerMap.stepDown(layer);
      if(_nw != null) { _nw.stepDownLayer(layer); }
      if(_ne != null) { _ne.stepDownLayer(layer); }
      if(_sw != null) { _sw.stepDownLayer(layer); }
      if(_se != null) { _se.stepDownLayer(layer); }
    }

    public void removeLayer(int layer)  
    {
      // Nodes with no entry for the layer are left unchanged, but the removal still recurses into
      // all of their children.
      if(_layerMap.size() > layer) _layerMap.removeElementAt(layer);
      if(_nw != null) { _nw.removeLayer(layer); }
      if(_ne != null) { _ne.removeLayer(layer); }
      if(_sw != null) { _sw.removeLayer(layer); }
      if(_se != null) { _se.removeLayer(layer); }

    }
}
