/*
 * Holds a GIS data set: its own string key/value properties (inherited from Properties), an
 * ordered list of layers in _layerMap, world bounds, and a spatial tree of components rooted at
 * _dataStruct. The root tree is created on the first addObject or setObjectLayer, and every query
 * or draw treats a null root as an empty data set. Adding, removing or reordering layers and
 * replacing bounds notify the registered listeners through fireDataChanged, while adding objects
 * does not. Reading is split into readHeader and readComponents so that several streams can be
 * merged into one data set, with _layerCorresp and _layerOffset mapping each stream's layer
 * numbers onto the merged layer list.
 */
package com.gardaria.gis;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extending Properties lets the data set carry string key/value pairs, which writeObject saves and
 * readHeader restores with the rest of the header.
 */
public class LxGisData extends Properties implements LxGisSerializable {
  static final byte _version=1;
  /**
   * Compares the version string lexically against "1.2", so "1.8.0" and "11" both pass; when true,
   * setGroupContext also applies line thickness and style, not just color.
   */
  static boolean java2=System.getProperty("java.version").compareTo("1.2")>=0;
  private Vector _listeners;
  /**
   * Maximum tree depth; debugObjects sizes its per-level arrays from it, and writeObject saves it,
   * but readHeader discards the saved value.
   */
  int _depth;
  int _maxObjPerTree;
  /**
   * Keys are a stream's layer number plus _layerOffset, and values are indexes into _layerMap;
   * readHeader fills it and readComponents looks it up.
   */
  Hashtable _layerCorresp;
  /**
   * Shared by all instances and created on first need in setGroupContext; it is held as Object and
   * cast to GisStroke where it is used.
   */
  static Object _defaultStroke = null;

  int _numTree;

  /**
   * Root of the spatial tree; it stays null until an object is first stored.
   */
  LxGisDataStruct _dataStruct = null;  
  LxGisTilableWorldBounds _bounds = null;
  
  /**
   * These three counts are written in every header, but readHeader reads the stored values and
   * drops them.
   */
  int _layerInitialCount;
  int _groupInitialCount;
  int _objectInitialCount;
  
  /**
   * These flags shape every writeObject variant, and readHeader overwrites them with the values
   * stored in the stream.
   */
  boolean _writeEmptyLayers=true;
  boolean _writeIDs=true;
  boolean _writeStatus=false;

  // just for debuging
  int[] _debugCount;
  /**
   * Both arrays are allocated only in debugObjects, so countDataObject relies on debugObjects
   * having run first.
   */
  int[] _maxCount;

  void addTree() {
    _numTree++;
  }

  /**
   * Keeps a running total per level and the largest single batch seen, so calls (2,3) then (2,5)
   * leave a total of 8 and a maximum of 5.
   */
  void countDataObject(int level, int num) {
    _debugCount[level] += num;
    _maxCount[level] = Math.max(_maxCount[level], num);
  }

  void debugObjects() {
    // Arrays have _depth+1 slots, but the printing loop below reports levels 0 to _depth-1 only.
    _debugCount = new int[_depth+1];
    _maxCount   = new int[_depth+1];
    for(int i=0; i<_depth+1; i++) {
      _debugCount[i] = 0;
      _maxCount[i] = 0;
    }
    if(_dataStruct != null)
      _dataStruct.countObjects(0);
    System.out.println("Quadtrees: " + LxGisDataStruct._dataStructCount);
    for(int i=0; i<_depth; i++)
      System.out.println("Objects on level "+i+":"+_debugCount[i]+"(max:"+_maxCount[i]+")");
  }


/**
 * Every constructor sets up the same fields; this one takes the depth, bounds and initial counts
 * from the caller, and postConstructor runs its checks only once per JVM.
 */
public LxGisData(int maxDepth, LxGisTilableWorldBounds b, int layerCount, int groupCount, int objectCount) {
  _listeners = new Vector(1);
  _depth     = maxDepth;
  _maxObjPerTree  = 0;
  _layerInitialCount = layerCount;
  _groupInitialCount = groupCount;
  _objectInitialCount = objectCount;

  _layerMap  = new LxGisVector(_layerInitialCount);
  _numTree   = 0;
  _bounds    = b;
  _dataStruct = null;
  _layerCorresp   = new Hashtable(128);
  _layerOffset     = 0;
  postConstructor();
}

public LxGisData() {
  _listeners = new Vector<LxGisDataListener>(1);
  _depth     = 6;
  _maxObjPerTree  = 0;
  _layerInitialCount = 2;
  _groupInitialCount = 2;
  _objectInitialCount = 5;

  _layerMap  = new LxGisVector(_layerInitialCount);
  _numTree   = 0;
  _bounds    = null;
  _dataStruct = null;
  _layerCorresp   = new Hashtable<Integer,Integer>(128);
  _layerOffset     = 0;
  postConstructor();
}  

/**
 * Starts from the defaults with null bounds, so the readHeader step inside readObject adopts the
 * bounds stored in the stream as they are.
 */
public LxGisData(ObjectInputStream s) 
       throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
  _listeners = new Vector(1);
  _depth     = 6;
  _maxObjPerTree  = 0;
  _layerInitialCount = 2;
  _groupInitialCount = 2;
  _objectInitialCount = 5;

  _layerMap  = new LxGisVector(_layerInitialCount);
  _numTree   = 0;
  _bounds    = null;
  _dataStruct = null;
  _layerCorresp   = new Hashtable(128);
  _layerOffset     = 0;
  postConstructor();
  readObject(s);
}

  

public void addDataListener(LxGisDataListener listener) { 
  _listeners.addElement(listener); 
}

public void removeDataListener(LxGisDataListener listener) { 
  _listeners.remove(listener); 
}

public void removeAllDataListeners() { 
  _listeners.clear();
}

/**
 * Listeners are called synchronously, in the order they were added, on the caller's thread.
 */
public void fireDataChanged(LxGisDataEvent event) { 
  Enumeration en = _listeners.elements();
  while (en.hasMoreElements())
    ((LxGisDataListener)en.nextElement()).dataChanged(event);
}

/**
 * The root node keeps the count for the whole tree, so a single call on it is enough.
 */
public int getTotalObjectCount() {
  if(_dataStruct==null) return 0;
  else return _dataStruct.getTotalObjectCount();
}

public int getLayerInitialCount() {
  return _layerInitialCount;
}

public void setLayerInitialCount(int value) {
  _layerInitialCount = value;
}

public int getGroupInitialCount() {
  return _groupInitialCount;
}

public void setGroupInitialCount(int value) {
  _groupInitialCount = value;
}

public int getObjectInitialCount() {
  return _objectInitialCount;
}

public void setObjectInitialCount(int value) {
  _objectInitialCount = value;
}

public int getLayerCount() {
  return _layerMap.size();
}

/** Return the layer whith a specified index. */
public LxGisLayer getLayer(int index) throws ArrayIndexOutOfBoundsException{
  return (LxGisLayer)_layerMap.elementAt(index);
}

/** Return the layer index whith the specified value for the specified
     key or -1 if no layer match.    */
public int getLayerByProperty(String key, String value) {
  // Returns the first matching layer; layers that lack the key are skipped, not treated as a
  // match.
  int i,c;
  LxGisLayer l;
  String str;
  
  c = _layerMap.size();
  for(i=0; i<c; i++) {
    l=((LxGisLayer)_layerMap.elementAt(i));
    str = l.getProperty(key);
    if((str != null) && (str.equals(value))) return i;
  }
  return -1;
}

public int addLayer(LxGisLayer toAdd) {
  // The layer is appended before listeners are told, so they already see it at the returned index,
  // size()-1.
  _layerMap.add(toAdd);
  fireDataChanged(new LxGisDataEvent(this, LxGisDataEvent.LAYER_ADDED));
  return _layerMap.size()-1;
}

public void removeLayer(int index) {
  if(_dataStruct != null) {
    // The count must be read through getLayer(index) before _layerMap.remove, since after removal
    // that index names a different layer.
    _dataStruct._totalObjectCount -= getLayer(index).getObjectCount();
    _dataStruct.removeLayer(index);
  }
  _layerMap.remove(index);
  fireDataChanged(new LxGisDataEvent(this, LxGisDataEvent.LAYER_REMOVED));
}

public LxGisWorldBounds getBounds() {
  return _bounds;
}

public void setBounds(LxGisTilableWorldBounds b) {
  // Only the field changes here; objects already in the tree keep their old placement until rehash
  // is called.
  _bounds = b;
  fireDataChanged(new LxGisDataEvent(this, LxGisDataEvent.BOUNDS_CHANGED));
  return;
}

/**
 * Walks visible layers and their groups in index order; for a thick-line group, the outline pass
 * is drawn first, at double thickness in the outline color, and the normal pass is drawn over it,
 * so thickness 1.5 gives an outline at 3.0 under a 1.5 line.
 */
public void draw(LxGisView view, LxGisTilableWorldBounds worldClip) {
  int i,nbLayers,j,nb;
  LxGisLayer l;
  if(_dataStruct==null) {
    return;
  }
  nbLayers = getLayerCount();
  for(i=0; i<nbLayers; i++) {
    if(view.isLayerVisible(i)) {
      l = getLayer(i);
      view.setCurrentLayer(i);
      nb  = l.getGroupCount();
      for(j=0; j<nb; j++) {
	view.setCurrentGroup(j);
	if (getLayer(i).getGroup(j).getThickLines()) {
	  setGroupContext(view, i, j, true);
	  _dataStruct.draw(view, worldClip, i, j);
	}	
	setGroupContext(view, i, j, false);
	_dataStruct.draw(view, worldClip, i, j);
      }
    }
  }
}

public void addObject(LxGisComponent obj, int nbLayer, int nbGroup) {
  // The root is built at level 0 with the bounds in effect at this moment.
  if(_dataStruct==null)
    _dataStruct = new LxGisDataStruct(0, this, _bounds);
  _dataStruct.addObject(obj, nbLayer, nbGroup);
}

public void removeObject(LxGisComponent obj) {
  LxGisDataStruct.ObjectInfo info;
  LxGisComponent ref;
  if(_dataStruct==null) return;
  // getObjectInfo finds the node that holds the object; the removal is done on that node with the
  // stored reference and indexes it reports.
  info=_dataStruct.getObjectInfo(obj);
  if(info != null) {
    ref=info.getObject();
    info.getStruct().removeObject(ref,info.getLayerIndex(), info.getGroupIndex());
    if(info.getStruct() != _dataStruct) _dataStruct._totalObjectCount--; // the root counts the whole tree
  }
}

/** This methods rehash the hole data structure, this is useful
    if you have change the bounds of objects already in the data
    structure                                                  */
public void rehash() {
  if((_dataStruct==null) || (getLayerCount()<=0)) return;
  // The root is replaced by whatever the rebuild returns, so no caller should keep the old
  // _dataStruct.
  _dataStruct = _dataStruct.rehash();
}

public int getLayerIndex(LxGisLayer layer) {
  int nb,i;
  // Matches by identity (==), not equals, so an equal but separate layer object gives -1.
  nb = getLayerCount();
  for(i=0; i<nb; i++)
    if(layer==getLayer(i))
      return i;
  return -1;
}

/** Get the depth of the QuadTrees that compose the data structure */
public int getMaximumDepth() {
  return _depth;
}

/** Set the depth of the QuadTrees that compose the data structure,
    you should called before adding any object */
public void setMaximumDepth(int depth) {
  _depth = depth;
}

/** Get the maximum amount of objects inside a QuadTree node */
public int getMaximumObjectPerTree() {
  return _maxObjPerTree;
}

/** Set the maximum amount of objects inside a QuadTree node */
public void setMaximumObjectPerTree(int maximum) {
  _maxObjPerTree = maximum;
}

public Enumeration getObjects() {
  // Returns null rather than an empty enumeration when no tree exists; callers such as
  // updateBounds check for null.
  if(_dataStruct != null)
    return _dataStruct.getObjects();
  else return null;
}

public Enumeration getObjects(LxGisTilableWorldBounds b) {
  if(_dataStruct != null)
    return _dataStruct.getObjects(b);
  else return null;
}

public Enumeration getObjects(int layerIndex, int groupIndex) {
  if(_dataStruct != null)
    return _dataStruct.getObjects(layerIndex, groupIndex);
  else return null;
}  

public Enumeration getObjects(int layerIndex, int groupIndex, LxGisTilableWorldBounds b) {
  if(_dataStruct != null)
    return _dataStruct.getObjects(layerIndex, groupIndex, b);
  else return null;
}

  /**
   * Caches the color, thickness and style last set on a Graphics, so calls are made only when a
   * value changes; a different Graphics resets the cache, since its state is unknown.
   */
  void setGroupContext(LxGisView view, int layer, int group, boolean contourContext) {
    int newLineStyle;
    float newLineThickness;
    LxGisGroup _group;

    _group=getLayer(layer).getGroup(group);
    Graphics g = view.getGisGraphics();
    Color c;
    if(!contourContext)
      c = _group.getColor();
    else
      c = _group.getOutlineColor();
    // According to multiple instances....
    if( _currentGraphics != g) {
      _currentColor      = null;
      _currentLineThickness = 1;
      _currentLineStyle  = LxGisGroup.LINE_NORMAL;
      _currentGraphics   = g;
    }
    // Set the color if necessary......
    if( (_currentColor==null) || !(_currentColor.equals(c)) ) {
      _currentColor = c;
      g.setColor(_currentColor);
    }

    newLineThickness = _group.getLineThickness();
    // The contourn should be draw 2 times bigger
    if(contourContext) newLineThickness *= 2;
    newLineStyle   = _group.getLineStyle();

    // Set the thickness and the style fo the line IF YOU ARE USING JAVA 2
    if(java2) {
      if( (newLineThickness != _currentLineThickness) ||
	  (newLineStyle     != _currentLineStyle) ) {

	// Thickness 1 with the normal style reuses the single shared stroke; any other combination
	// builds a new GisStroke on each change.
	if((newLineThickness==1)&&(newLineStyle==LxGisGroup.LINE_NORMAL)) {
	  if(_defaultStroke == null) {
	    _defaultStroke = new GisStroke();
	  }
	  ((GisStroke)_defaultStroke).setStroke(g);
	} else {
	  GisStroke s = new GisStroke(newLineThickness, newLineStyle);
	  s.setStroke(g);
	}
	// The cache is updated only after the stroke is applied, so the next call with the same values
	// skips all stroke work.
	_currentLineThickness = newLineThickness;
	_currentLineStyle     = newLineStyle;
      }
    }
  }

public LxGisComponent findObject(LxGisTilableWorldBounds worldRect, int layerIndex) {
  // A negative or too-large layer index gives null instead of reaching the tree.
  if( (_dataStruct==null) ||  (layerIndex<0) || (layerIndex >= _layerMap.size()) ) return null;
  return _dataStruct.findObject(worldRect, layerIndex);
}

public void setObjectLayer(LxGisComponent comp, int layerIndex, int groupIndex) {
  LxGisDataStruct.ObjectInfo info;

  // Creates the root if needed; an object that is already stored is moved to the new layer and
  // group, and any other object is added.
  if(_dataStruct == null) _dataStruct = new LxGisDataStruct(0, this, _bounds);
  info = _dataStruct.getObjectInfo(comp);
  if(info != null) {
    _dataStruct.setObjectLayer(info, layerIndex, groupIndex);
  } else {
    addObject(comp, layerIndex, groupIndex);
  }
}

public int getObjectLayer(LxGisComponent comp) {
  LxGisDataStruct.ObjectInfo info;

  // Returns -1 both when there is no tree and when the object is not stored.
  if(_dataStruct == null) return -1;
  info = _dataStruct.getObjectInfo(comp);
  if(info != null) {
    return info.getLayerIndex();
  } else {
    return -1;
  }
}

public int getObjectGroup(LxGisComponent comp) {
  LxGisDataStruct.ObjectInfo info;

  if(_dataStruct == null) return -1;
  info = _dataStruct.getObjectInfo(comp);
  if(info != null) {
    return info.getGroupIndex();
  } else {
    return -1;
  }
}

public void setWriteIDs(boolean enable) {  
  _writeIDs = enable;
}

public boolean getWriteIDs() {  
  return _writeIDs;
}

public void setWriteStatus(boolean enable) {  
  _writeStatus = enable;
}

public boolean getWriteStatus() {  
  return _writeStatus;
}

public void setWriteEmptyLayers(boolean enable) {  
  _writeEmptyLayers = enable;
}

public boolean getWriteEmptyLayers() {  
  return _writeEmptyLayers;
}


public void writeObject(ObjectOutputStream s) throws IOException {
  // Layout of the stream: version, three initial counts, depth, three flags, bounds, property
  // count with key/value pairs, layer count with one entry per layer, then the tree.
  s.writeByte(_version);
  s.writeInt(_layerInitialCount);
  s.writeInt(_groupInitialCount);
  s.writeInt(_objectInitialCount);
  s.writeInt(_depth);
  s.writeBoolean(_writeEmptyLayers);
  s.writeBoolean(_writeIDs);
  s.writeBoolean(_writeStatus);
  LxGisSerializer.writeObject(_bounds, s); 
  s.writeInt(size());
  Enumeration en = keys();
  while(en.hasMoreElements()) {
    String key=(String)en.nextElement();
    s.writeObject(key);
    s.writeObject(getProperty(key));
  }

  int i,   nb = getLayerCount();
  // The full layer count is always written; a skipped empty layer becomes a null entry, so the
  // positions of later layers are kept.
  s.writeInt(nb);
  for(i=0; i<nb; i++) {
    LxGisLayer l=getLayer(i);
    if(!_writeEmptyLayers && (l.getObjectCount()==0)) {
      LxGisSerializer.writeObject(null, s);
    } else {
      LxGisSerializer.writeObject(l, s);
    }
  }
  if(_dataStruct != null) _dataStruct.writeObject(s, _writeIDs, _writeStatus);
  else for(i=0; i<5; i++) s.writeInt(0); // an empty tree: no layers, no children
}

/**
 * Writes the same header and an empty tree to the object stream, while the tree's components go to
 * the PrintWriter with dir; reading only the object stream therefore gives layers but no objects.
 */
void writeObject(ObjectOutputStream s, PrintWriter p, String dir) throws IOException {
  s.writeByte(_version);
  s.writeInt(_layerInitialCount);
  s.writeInt(_groupInitialCount);
  s.writeInt(_objectInitialCount);
  s.writeInt(_depth);
  s.writeBoolean(_writeEmptyLayers);
  s.writeBoolean(_writeIDs);
  s.writeBoolean(_writeStatus);
  LxGisSerializer.writeObject(_bounds, s); 
  s.writeInt(size());
  Enumeration en = keys();
  while(en.hasMoreElements()) {
    String key=(String)en.nextElement();
    s.writeObject(key);
    s.writeObject(getProperty(key));
  }

  int i,   nb = getLayerCount();
  s.writeInt(nb);
  for(i=0; i<nb; i++) {
    LxGisLayer l=getLayer(i);
    if(!_writeEmptyLayers && (l.getObjectCount()==0)) {
      LxGisSerializer.writeObject(null, s);
    } else {
      LxGisSerializer.writeObject(l, s);
    }
  }

  // Write an "empty" LxGisDataStruct (there is 5 -> s.writeInt(0) )
  s.writeInt(0);
  s.writeInt(0);
  s.writeInt(0);
  s.writeInt(0);
  s.writeInt(0);
  if(_dataStruct != null) _dataStruct.writeObject(p, _writeIDs, _writeStatus, dir);
}

/**
 * Same header as writeObject(s), but passes b to the tree writer so it can limit what is written.
 */
public void writeObject(ObjectOutputStream s, LxGisTilableWorldBounds b) throws IOException {
  s.writeByte(_version);
  s.writeInt(_layerInitialCount);
  s.writeInt(_groupInitialCount);
  s.writeInt(_objectInitialCount);
  s.writeInt(_depth);
  s.writeBoolean(_writeEmptyLayers);
  s.writeBoolean(_writeIDs);
  s.writeBoolean(_writeStatus);
  LxGisSerializer.writeObject(_bounds, s); 
  s.writeInt(size());
  Enumeration en = keys();
  while(en.hasMoreElements()) {
    String key=(String)en.nextElement();
    s.writeObject(key);
    s.writeObject(getProperty(key));
  }

  int i,   nb = getLayerCount();
  s.writeInt(nb);
  for(i=0; i<nb; i++) {
    LxGisLayer l=getLayer(i);
    if(!_writeEmptyLayers && (l.getObjectCount()==0)) {
      LxGisSerializer.writeObject(null, s);
    } else {
      LxGisSerializer.writeObject(l, s);
    }
  }
  if(_dataStruct != null) _dataStruct.writeObject(s, _writeIDs, _writeStatus, b);
  else for(i=0; i<5; i++) s.writeInt(0); // an empty tree: no layers, no children
}

public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException,                        InstantiationException, IllegalAccessException {
  // Header and components come from the same stream, in this order; readComponents relies on the
  // layer mapping that readHeader sets up.
  readHeader(s);
  readComponents(s);
}

/**
 * Merges several streams into one new data set: all headers are read first, so bounds, properties
 * and layers are combined before any object is placed.
 */
public static LxGisData createData(ObjectInputStream[] s) 
       throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
  LxGisData     d = null;
  int     files = s.length;

  d = new LxGisData();
  for(int i=0; i<files; i++) {
    d.readHeader(s[i]);
  }

  // Each readHeader call raised _layerOffset by 1000, so file 0 used 1000 and file 1 used 2000;
  // layer 3 of file 1 is therefore looked up under key 2003.
  for(int i=0; i<files; i++) {
    d._layerOffset = 1000*(i+1); // the layer table that the header of file i built
    d.readComponents(s[i]);
  }

  return d;
 
}

public void readHeader(ObjectInputStream s) 
       throws IOException, ClassNotFoundException, InstantiationException,IllegalAccessException {
  // The version byte is read only to move past it.
  s.readByte();
  int nb,nbLayers;
  // Initial counts and depth are read but not applied
  s.readInt();
  s.readInt();
  s.readInt();
  s.readInt();
  _writeEmptyLayers = s.readBoolean();
  _writeIDs = s.readBoolean();
  _writeStatus = s.readBoolean();

  // The first header read sets the bounds; each later one widens them to the union of both boxes.
  LxGisTilableWorldBounds b = (LxGisTilableWorldBounds)LxGisSerializer.readObject(s);
  if(_bounds == null)
    _bounds = b;
  else  {

    // The integer branch runs only when both boxes are integer bounds; any other mix is merged in
    // doubles.
    if( (b instanceof LxGisIntegerWorldBounds) && (_bounds instanceof LxGisIntegerWorldBounds) ) {
      int a1,a2,a3,a4;
      int b1,b2,b3,b4;
      int newX,newY,newWidth,newHeight;
      LxGisIntegerWorldBounds _bounds_i = (LxGisIntegerWorldBounds)_bounds;
      LxGisIntegerWorldBounds b_i = (LxGisIntegerWorldBounds)b;

      a1=_bounds_i.getIntX(); a2=_bounds_i.getIntY();
      a3=a1+_bounds_i.getIntWidth(); a4=a2+_bounds_i.getIntHeight();
      b1=b_i.getIntX(); b2=b_i.getIntY();
      b3 = b1 + b_i.getIntWidth(); b4 = b2 + b_i.getIntHeight();

      int minX = Math.min(a1,a3);
      int minY = Math.min(a2,a4);
      int maxX = Math.max(a1,a3);
      int maxY = Math.max(a2,a4);

      int minX_b = Math.min(b1,b3);
      int minY_b = Math.min(b2,b4);
      int maxX_b = Math.max(b1,b3);
      int maxY_b = Math.max(b2,b4);
      
      int minXM = Math.min(minX,minX_b);
      int minYM = Math.min(minY,minY_b);
      int maxXM = Math.max(maxX,maxX_b);
      int maxYM = Math.max(maxY,maxY_b);
      
      // The result keeps the orientation of the current box; for current x=10 with width -10 (0 to
      // 10) and new x=5 with width 20 (5 to 25), a1>a3 gives newX=25 and newWidth=-25.
      if(a1<a3) { newX=minXM; newWidth=maxXM-minXM;
      } else {    newX=maxXM; newWidth=minXM-maxXM; }
      if(a2<a4) { newY=minYM; newHeight=maxYM-minYM;
      } else {    newY=maxYM; newHeight=minYM-maxYM; }
      _bounds = new LxGisWorldBounds.Int(newX,newY,newWidth,newHeight);

    } else { 

      double a1,a2,a3,a4;
      double b1,b2,b3,b4;
      double newX,newY,newWidth,newHeight;

      a1=_bounds.getX(); a2=_bounds.getY();
      a3=a1+_bounds.getWidth(); a4=a2+_bounds.getHeight();
      b1=b.getX(); b2=b.getY();
      b3 = b1 + b.getWidth(); b4 = b2 + b.getHeight();

      double minX = Math.min(a1,a3);
      double minY = Math.min(a2,a4);
      double maxX = Math.max(a1,a3);
      double maxY = Math.max(a2,a4);

      double minX_b = Math.min(b1,b3);
      double minY_b = Math.min(b2,b4);
      double maxX_b = Math.max(b1,b3);
      double maxY_b = Math.max(b2,b4);

      double minXM = Math.min(minX,minX_b);
      double minYM = Math.min(minY,minY_b);
      double maxXM = Math.max(maxX,maxX_b);
      double maxYM = Math.max(maxY,maxY_b);

      if(a1<a3) { newX=minXM; newWidth=maxXM-minXM;
      } else {    newX=maxXM; newWidth=minXM-maxXM; }
      if(a2<a4) { newY=minYM; newHeight=maxYM-minYM;
      } else {    newY=maxYM; newHeight=minYM-maxYM; }
      _bounds = new LxGisWorldBounds.Double(newX,newY,newWidth,newHeight);
    }
  }

  // put overwrites keys that already exist, so a property from a later stream replaces one from an
  // earlier stream.
  nb = s.readInt();
  for(int j=0; j<nb; j++) {
    String key = (String)s.readObject();
    String value = (String)s.readObject();
    put(key, value);
  }

  nbLayers = s.readInt();
  int n, known = getLayerCount(); // a read layer joins one of these by name, not one read before it
  // The offset is advanced before any key is stored, so this stream's layers are stored under keys
  // starting at the new offset.
  _layerOffset += 1000;
  for(int l=0; l<nbLayers; l++) {
    LxGisLayer readlayer=(LxGisLayer)LxGisSerializer.readObject(s);
    // A null entry, written for a skipped empty layer, gets no mapping, and readComponents then
    // falls back to the raw layer number.
    if(readlayer != null) {
      for(n=0; n<known; n++) {
	// Names are compared with compareTo, so only an exact match joins an existing layer; otherwise
	// the loop ends with n==known.
	if((getLayer(n).getProperty(LxGisData.PROPERTY_NAME).compareTo(readlayer.getProperty(LxGisData.PROPERTY_NAME))) == 0) {
	  _layerCorresp.put(new Integer(l+_layerOffset), new Integer(n));
	  break;
	} 
      }
      if(n==known) {
	n = addLayer(readlayer);
	_layerCorresp.put(new Integer(l+_layerOffset), new Integer(n));
      }
    }
  }
}

/**
 * Reads one tree node recursively: a layer count, then per layer a group count, then per group an
 * object count and each object with its id and status, then four child markers, each 1 when a
 * nested node follows.
 */
public void readComponents(ObjectInputStream s) 
throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
int l,nbLayers,g,nbGroup,o,nbObj;

  nbLayers = s.readInt();
  for(l=0; l<nbLayers; l++) {  
    nbGroup = s.readInt();
    for(g=0; g<nbGroup; g++) {
      nbObj = s.readInt();
      for(o=0; o<nbObj; o++) {
	LxGisComponent comp = (LxGisComponent)LxGisSerializer.readObject(s);
	Object id = LxGisSerializer.readObject(s), status = LxGisSerializer.readObject(s); // written even for a skipped object
	if(comp != null) {
	  
	  // Only the layer number is remapped; the group index g is used exactly as stored.
	  Integer c = (Integer)_layerCorresp.get(new Integer(l+_layerOffset));
	  // With no mapping, the stored layer number is used as it is, for example when that layer's
	  // header entry was null.
	  if(c==null) c = new Integer(l);

	  comp.setID(id);
	  comp.setStatus(status);
	  addObject(comp, c.intValue(), g);
	}    
      }
    }  
  }  
  
  // Then read its children trees, there will be 4
  int currentTree;
  
  // Any marker value other than 1 means that child is absent and nothing more is read for it.
  currentTree = s.readInt();
  if(currentTree==1) {
    readComponents(s);
  }
  
  currentTree = s.readInt();
  if(currentTree==1) {
    readComponents(s);
  }

  currentTree = s.readInt();
  if(currentTree==1) {
    readComponents(s);
  }

  currentTree = s.readInt();
  if(currentTree==1) {
    readComponents(s);
  }
}

/**
 * Runs finalization and collection twice, then, when id is not null, prints totals in KB; the last
 * figure is used memory, so 8192 total with 2048 free prints 6144.
 */
public static final void freeMemoryNow(String id) {
  Runtime r = Runtime.getRuntime();
  r.runFinalization();
  r.gc();
  r.runFinalization();
  r.gc();
  if(id != null) {
    System.out.println("**** "+id+" Memory used "+ r.totalMemory()/1024+"KB, free:"+r.freeMemory()/1024 + " Total: " + (r.totalMemory()-r.freeMemory())/1024);
  }
}

public void raiseLayer(int i) {
  // The layer list and the tree are reordered together, so the tree's layer indexes stay aligned
  // with _layerMap.
  _layerMap.raise(i);
  if(_dataStruct != null) _dataStruct.raiseLayer(i);
  fireDataChanged(new LxGisDataEvent(this, LxGisDataEvent.LAYER_CHANGED));
}

public void lowerLayer(int i) {
  _layerMap.lower(i);
  if(_dataStruct != null) _dataStruct.lowerLayer(i);
  fireDataChanged(new LxGisDataEvent(this, LxGisDataEvent.LAYER_CHANGED));
}

public void stepUpLayer(int i) {
  _layerMap.stepUp(i);
  if(_dataStruct != null) _dataStruct.stepUpLayer(i);
  fireDataChanged(new LxGisDataEvent(this, LxGisDataEvent.LAYER_CHANGED));
}

public void stepDownLayer(int i) {
  _layerMap.stepDown(i);
  if(_dataStruct != null) _dataStruct.stepDownLayer(i);
  fireDataChanged(new LxGisDataEvent(this, LxGisDataEvent.LAYER_CHANGED));
}

/**
 * Each layer of data is always added as a new layer with the same name, even when a layer with
 * that name exists; groups are cloned, but the objects themselves are added by reference.
 */
public void mergeData(LxGisData data) {
int el, layerNb, g, grpNb;
int newLayer, newGroup;

  layerNb = data.getLayerCount();
  for(el=0; el<layerNb; el++) {
    LxGisLayer lAt = data.getLayer(el);
    grpNb = lAt.getGroupCount();
    newLayer = addLayer(new LxGisLayer(lAt.getProperty(LxGisLayer.PROPERTY_NAME), 2));
    for(g=0; g<grpNb; g++) {
      LxGisGroup grpAt = lAt.getGroup(g);
      newGroup = getLayer(newLayer).addGroup((LxGisGroup)grpAt.clone());
      Enumeration en = data.getObjects(el, g);
      while((en!=null) && en.hasMoreElements()) {
	addObject((LxGisComponent)en.nextElement(), newLayer, newGroup);
      }
    }
  }
}

/**
 * Works in a y-down convention: the running minY is the largest y+height and maxY is the smallest
 * y, so one object at x=0, y=0, width 10, height 5 gives bounds (0, 5, 10, -5).
 */
public void updateBounds(int nbLayer) {
  int g, nbGroups;
  LxGisComponent comp;
  double minX=0;
  double minY=0;
  double maxX=0;
  double maxY=0;
  boolean inited; 

  LxGisLayer l = getLayer(nbLayer);
  if(l==null) return;
  nbGroups = l.getGroupCount();
  // If the layer holds no objects, inited stays false and the bounds compared below are all zero.
  inited = false;
  for(g=0; g<nbGroups; g++) {
    Enumeration en = getObjects(nbLayer, g);
    while((en!=null) && (en.hasMoreElements())) {
      comp = (LxGisComponent)en.nextElement();
      LxGisWorldBounds compBounds = comp.getBounds();
      if(!inited) {
	inited = true;
	minX = compBounds.getX();
	minY = compBounds.getY() + compBounds.getHeight();
	maxX = minX + compBounds.getWidth();
	maxY = compBounds.getY();
      } else {
	double minXAt, minYAt, maxXAt, maxYAt;
	minXAt = compBounds.getX();
	minYAt = compBounds.getY() + compBounds.getHeight();
	maxXAt = minXAt + compBounds.getWidth();
	maxYAt = compBounds.getY();
	minX = Math.min(minX, minXAt);
	minY = Math.max(minY, minYAt);
	maxX = Math.max(maxX, maxXAt);
	maxY = Math.min(maxY, maxYAt);
      }
    }
  }
  LxGisWorldBounds oldBounds=getBounds();
  // The bounds are replaced and the tree rebuilt only when some value differs, which avoids a
  // rehash when nothing moved.
  if( (oldBounds == null) || (oldBounds.getX()!= minX) || (oldBounds.getY()!= minY) || (oldBounds.getWidth() != (maxX-minX)) || (oldBounds.getHeight() != (maxY-minY)) ) {
    setBounds(new LxGisWorldBounds.Double(minX, minY, maxX-minX, maxY-minY));
    rehash();
  }
}

/**
 * Same computation as updateBounds(int), taken over the objects of every layer and group.
 */
public void updateBounds() {
int l, g, nbLayers, nbGroups;
LxGisComponent comp;
double minX=0;
double minY=0;
double maxX=0;
double maxY=0;
boolean inited; 

  inited = false;
  nbLayers = getLayerCount();
  for(l=0; l<nbLayers; l++) {
    nbGroups = getLayer(l).getGroupCount();
    for(g=0; g<nbGroups; g++) {
      Enumeration en = getObjects(l, g);
      while((en!=null)&&(en.hasMoreElements())) {
	  comp = (LxGisComponent)en.nextElement();
	  LxGisWorldBounds compBounds = comp.getBounds();
	  if(!inited) {
	    inited = true;
	    minX = compBounds.getX();
	    minY = compBounds.getY() + compBounds.getHeight();
	    maxX = minX + compBounds.getWidth();
	    maxY = compBounds.getY();
	  } else {
	    double minXAt, minYAt, maxXAt, maxYAt;
	    minXAt = compBounds.getX();
	    minYAt = compBounds.getY() + compBounds.getHeight();
	    maxXAt = minXAt + compBounds.getWidth();
	    maxYAt = compBounds.getY();
	    minX = Math.min(minX, minXAt);
	    minY = Math.max(minY, minYAt);
	    maxX = Math.max(maxX, maxXAt);
	    maxY = Math.min(maxY, maxYAt);
	  }
      }
    }
  }
  LxGisWorldBounds oldBounds=getBounds();
  if( (oldBounds == null) || (oldBounds.getX()!= minX) || (oldBounds.getY()!= minY) || (oldBounds.getWidth() != (maxX-minX)) || (oldBounds.getHeight() != (maxY-minY)) ) {
    setBounds(new LxGisWorldBounds.Double(minX, minY, maxX-minX, maxY-minY));
    rehash();
  }
}
private static boolean _JLooxGisOKTestDone = false;
static boolean shouldExit = false;
/**
 * Runs its checks once per JVM through the static flag, even when several instances are built.
 */
private final void postConstructor() {
  if(_JLooxGisOKTestDone) 
    return;
  _JLooxGisOKTestDone=true;
  // License check, done once per JVM
  try {
    String pckgName = "com/gardaria/jloox".replace('/','.');
    // If the first class is found, the code goes on to the checks below; if it is missing but the
    // second class loads, the method returns before any of them run.
    Class.forName(pckgName+".TnB");
  } catch (Exception e) {
    try {
      String pckgName = "com/gardaria/jloox".replace('/','.');
      Class.forName(pckgName+".LxGraph");
      return;
    } catch (Exception e2) { }
  } 
  try {
    String pckgName = "com/gardaria/gis".replace('/','.');
    // When this class loads, nothing else happens; otherwise the dates below are checked and a
    // message is shown.
    Class.forName(pckgName+".TnBG");
  } catch (Exception e) {
    boolean demo = true;
    try {
      // demo decides where the message goes: a dialog when this class cannot be loaded, standard
      // output when it can.
      Class.forName("com.borland.jbcl.editors.FileNameEditor");
      demo = false;
    } catch (Exception e2) {
    }
    boolean expire=false;
    String  registerString="";
    String idend, idstart;
    idend=idstart="";
    ResourceBundle bundle = ResourceBundle.getBundle(("com/gardaria/gis".replace('/','.'))+".resources.Resources");
    
    try { idstart = bundle.getString("id-version"); } catch(Exception ex) { };
    try { idend   = bundle.getString("id-release"); } catch(Exception ex) { };
    // Both strings must be longer than one character, or the copy is treated as expired.
    if((idstart.length()>1)&&(idend.length()>1)) {
      char[] newValue=new char[idstart.length()];
      for(int i=0; i<idstart.length(); i++)
	newValue[i] = (char)(idstart.charAt(i)-i-3);
      idstart = new String(newValue);      
      newValue = new char[idend.length()];
      for(int i=0; i<idend.length(); i++)
	newValue[i] = (char)(idend.charAt(i)-i-3);
      idend = new String(newValue);      
      
      Calendar start = Calendar.getInstance();
      StringTokenizer tokenizer = new StringTokenizer(idstart, "*");
      start.set(Calendar.YEAR, Integer.parseInt(tokenizer.nextToken()));
      // The parsed value goes straight into Calendar.MONTH, which counts from zero.
      start.set(Calendar.MONTH, Integer.parseInt(tokenizer.nextToken()));
      start.set(Calendar.DATE,  Integer.parseInt(tokenizer.nextToken()));
      start.set(Calendar.HOUR_OF_DAY, 0);
      start.set(Calendar.MINUTE, 0);
      start.set(Calendar.SECOND, 0);
      
      Calendar end = Calendar.getInstance();
      tokenizer = new StringTokenizer(idend, "*");
      end.set(Calendar.YEAR, Integer.parseInt(tokenizer.nextToken()));
      end.set(Calendar.MONTH, Integer.parseInt(tokenizer.nextToken()));
      end.set(Calendar.DATE, Integer.parseInt(tokenizer.nextToken()));
      end.set(Calendar.HOUR_OF_DAY, 23);
      end.set(Calendar.MINUTE, 59);
      end.set(Calendar.SECOND, 59);
      
      Calendar actual = Calendar.getInstance();
      // Valid only from midnight of the start day to 23:59:59 of the end day; a time outside that
      // window expires.
      if(actual.before(start)) expire = true;
      if(actual.after(end))    expire = true;

      DateFormat formatter = DateFormat.getDateInstance();
      formatter.setCalendar(end);
      registerString = new String("This version will expire on "+formatter.format(end.getTime())+"\n\n");
    } else expire = true;
    if(expire) {
      registerString = new String("SORRY, THIS VERSION IS NO LONGER AVAILABLE...\n\n");
      // shouldExit is set before the message, and the process exits after the message is shown.
      shouldExit = true;
    }

    String report = "This is an evaluation copy of JLOOXGis\n\n"+
      registerString+"To register your license, please contact your local\n"+
      "vendor by phone fax or by Email:\n\n" +
      "info@vendor.example  (United States, Canada & South America)\n" +
      "info-europe@vendor.example  (Europe)\n";

    if (demo) {
      javax.swing.JOptionPane.showConfirmDialog(null,
						report,
						"JLOOXGis",
						javax.swing.JOptionPane.DEFAULT_OPTION,
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
    } else   {
      System.out.println(report);
    }
    if(expire)
      try { Thread.currentThread().sleep(1); System.exit(0); } catch (Exception c) { };    
  } 
}


  /**
   * Drawing state cache used by setGroupContext; it is transient, so it is never kept across
   * serialization.
   */
  transient Color         _currentColor = null;
  transient float         _currentLineThickness = 1;
  transient int           _currentLineStyle = LxGisGroup.LINE_NORMAL;
  transient Font          _currentFont = null;
  transient Graphics      _currentGraphics = null;

  /**
   * The position of a layer in this list is the layer index used by the tree, views and streams.
   */
  LxGisVector _layerMap = null;
  /**
   * Builds a data set only so that postConstructor runs, then shows the Java and library versions
   * and exits.
   */
  public static void main(String args[]) {
    String report = "Vendor Software - www.vendor.example \n\nJava version: "+System.getProperty("java.version")+"\n"+
                    "JLOOXGis version: "+"2.0.0.0"+"\n";
    System.out.println(report);
    new LxGisData();
    javax.swing.JOptionPane.showConfirmDialog(null,
						report,
						"Version Information",
					        javax.swing.JOptionPane.DEFAULT_OPTION,
					        javax.swing.JOptionPane.INFORMATION_MESSAGE);
    System.exit(0);
  }
  
  /**
   * Advanced by 1000 on each readHeader; createData sets it again before reading each stream's
   * components.
   */
  int _layerOffset=0;

  // Property names
  public static final String PROPERTY_NAME = "name"; 
}
