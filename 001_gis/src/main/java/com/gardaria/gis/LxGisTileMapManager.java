package com.gardaria.gis;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/** This class manages a collection of {@link com.gardaria.gis.LxGisTileMap TileMaps}, and offers methods to display them.<br>
 * (See also {@link com.gardaria.gis.LxGisImageView LxGisImageView}, {@link com.gardaria.gis.LxGisImageLayer LxGisImageLayer}).
<br>
  * 
  * <p> There exist two kinds of TileMapManager :
  *  <ul>
  * <li> simple <br>
  * only one Image is associated. In this case the associated object gives the path of the image ;
  * <li> complex <br>
  * several tile maps are associated, each having its own resolution (<i>see {@link com.gardaria.gis.LxGisTileMap LxGisTileMap}).</i>
  * </ul>
  * The LxGisTileMapManager object are stored in a global hash table so only one instance of a LxGisTileMapManager can exist
  * for a particular image.
  * <p> 
  * The {@link com.gardaria.gis.LxGisTileMap TileMaps} stored in the manager must be added with their <b> inverted </b> resolution (in order to then use sorted Maps).<br>
  * 
  * 
  */
public class LxGisTileMapManager {

  // we put all the forst levels of TileMapManager in this static table :
  // this table is used to avoid loading all the levels if we have several views with 
  // different resolution of the same image. 
	static Hashtable _knownMaps = new Hashtable();

	// Transient Fields
  
  // Margins to use while displaying an image. The idea is to have a bigger area whom we will basically
  // display the image instead of the refresh area bounds. It makes it possible to pre-load and reel away the last 
  // image loaded if we zoom out, making scrolling easier.
	double _loadMargin=0;
	/**
	 * A negative value turns off partial unloading: cleanReferences trims the tiles of the chosen
	 * tile map only when this is zero or more.
	 */
	double _unloadMargin=-1;

  // set to true once a line of the definition file has been read.
  boolean _informationAvailable = false;
  
	// tmp variable to store image dimension read in currentIndexFile
	int _width = 0;
	int _height = 0;
	
  // set to false if we have an error or try to read a non existent file.
	boolean _ok = false;
	
	// storr current Line read in our input stream.
	byte _line[] = new byte[512];
	/**
	 * Count of valid bytes in _line. readLine resets it on every call, so one manager must not
	 * read two streams at once.
	 */
	int _length = 0;
	
	private boolean _simple=true;
  private Object _id = null;

  /** The tileMaps defining our image at different resolutions
	*/
	final TreeMap _tileMaps = new TreeMap();

	/** If a manager with the same key already exists, returns it instead of creating a new one.
		*/
	public static LxGisTileMapManager createManager (Object obj, boolean simple){
		// The key is obj itself, but the manager is built from obj.toString(). Once a manager is
		// cached for obj, later calls return it and their simple flag has no effect.
		LxGisTileMapManager manager = (LxGisTileMapManager) _knownMaps.get(obj);
		if(manager == null){
			manager = new LxGisTileMapManager(obj.toString(), simple);
			_knownMaps.put(obj, manager);
		}
		return manager;
	}

	/** If a manager with the same key already exists, returns it instead of creating a new one.<br>
		For now only used when creating a complex LxGisTileMapManager.
		*/
	public static LxGisTileMapManager createManager (Object obj, String relativePathFileName, double zoomThreshold){
		LxGisTileMapManager manager = (LxGisTileMapManager) _knownMaps.get(obj);
		if(manager == null){
			// This shares the cache with the other factory, so a key first used for a simple
			// manager returns that one and the index file is never read.
			manager = new LxGisTileMapManager(obj.toString(), relativePathFileName,zoomThreshold);
			_knownMaps.put(obj, manager);
		}
		return manager;
	}
	
	/** Constructor for a complex TileMapManager : reads the index file describing
		the tile maps available at each resolution.
		*/
	LxGisTileMapManager(Object obj, String relativePathFileName, double zoomThreshold){
		// Reads the index file as KEY=VALUE lines and builds one tile map per RESOLUTION entry;
		// _id stays null here.
		FileInputStream fileNL = null;
		try {
			boolean done = false;
			File currentIndexFile = new File(relativePathFileName);
			// we try to load path
			if (!currentIndexFile.exists() ){
				// A missing index file leaves the manager without tile maps, and createManager
				// still caches it.
				_ok = false;
				return;
			}
			fileNL = new FileInputStream(currentIndexFile);
			
      // store whole absolutePath.
      String rootPath = currentIndexFile.getAbsoluteFile().getParent(); 

			String baseDirectory = null;
			

			int width = 0;
			int height = 0;
			// RESOLUTION values index these arrays, so they must lie in 0..127. A larger one
			// throws and ends reading through the catch below.
			int[]rowList = new int[128];
			int[]colList = new int[128];
			int currentResolution = 0; // current resolution
			// Counts RESOLUTION lines. Levels 0..currentIndex-1 are built, so RESOLUTION values
			// are expected to run 0, 1, 2 in that order.
			int currentIndex = 0; // current index

			_simple=false;
			
			while (!done) {
				String buffer = readLine(fileNL); // here we use our own readLine function ...
				
				if (buffer == null) {
					done = true;
					break; // return
				}

				// look for the following key word : (extracted from lines)
				// BASE_DIRECTORY, IMAGE_WIDTH, IMAGE_HEIGHT, RESOLUTION, ROWS, COLUMNS 

				StringTokenizer st = new StringTokenizer(buffer, "=");
		
				if (buffer.startsWith("//"))
					continue; // go read next line.
				
				String key = null, value = null;
				// Lines with no '=', with more than one '=', or written as "KEY=" give other token
				// counts and are skipped.
				if (st.countTokens() == 2) { // only those cases to read.
					key = st.nextToken().trim();
					value = st.nextToken().trim();
				}
				if (key == null)
					continue;
		
				// A value that is not an integer throws NumberFormatException and stops reading
				// the whole file; tile maps built from earlier lines stay.
				if (key.equals("IMAGE_WIDTH"))
					width = Integer.parseInt(value);
				if (key.equals("IMAGE_HEIGHT"))
					height = Integer.parseInt(value);
				
				if (key.equals("BASE_DIRECTORY")) {
					baseDirectory = value;
				}
				if (key.equals("RESOLUTION")) {
					currentResolution = Integer.parseInt(value);
					currentIndex++;
				}
				// ROWS and COLUMNS go to the most recent RESOLUTION, so they must follow the
				// RESOLUTION line they belong to.
				if (key.equals("ROWS")) {
					rowList[currentResolution] = Integer.parseInt(value);
				}
				if (key.equals("COLUMNS")) {
					colList[currentResolution] = Integer.parseInt(value);
				}
				_informationAvailable=true;
				
				
				_width = width;
				_height = height;
				
				// Keys are inverted resolutions: level k gets 1/(t*2^k), where t is the zoom
				// threshold or 1. With t=1 and three levels the keys are 1.0, 0.5 and 0.25, for
				// directories base0/, base1/ and base2/.
				double resolution = 1.0;
				if (zoomThreshold > 0.0) {
					resolution = zoomThreshold;
				}

				// create new tileMap for each resolution ...
				for (int k = 0; k < currentIndex; ++k) { // we read rowList
					// All levels are rebuilt after every line under the same keys, replacing the
					// previous objects. Only the values known after the last line count, so
					// BASE_DIRECTORY may appear anywhere in the file.
					addTileMap(
						new Double(1.0 / resolution),
						new LxGisTileMap(
							rootPath + "/" + baseDirectory + k + "/", rowList[k], colList[k]));
					resolution *= 2.0;
				} // end for
			} // end or while
		} catch (Exception e) {
			_ok = false;
			e.printStackTrace();
		} finally {
			try { if (fileNL != null) fileNL.close(); } catch (Exception e) {}
		}

	}

	/**
	 * Reads one line byte by byte and decodes it with the platform default charset. Lines must fit
	 * the 512-byte _line buffer.
	 */
	String readLine(FileInputStream fn) {
		_length  = 0;
		try { 
			int tmp;
			do {
				tmp = fn.read();
			} while (tmp == 10 || tmp == 13); // discard any 0d 0a
			
			while (tmp >= 0 && tmp != 10 && tmp != 13) {
				_line[_length++] = (byte) tmp;
				tmp = fn.read();
			}
		} catch (Exception e) {
			// OK
		}
		// Nothing is read only at end of stream or on a read error, and callers take both as end
		// of file.
		if (_length == 0){
			return null;
  	}
			
		return new String(_line, 0, _length);
	}
	
  /** Constructor used if we have only 1 image.<br>
    * We then only create a tilemapmanager with one image, the given object being kept as its id.
    */
  private LxGisTileMapManager(Object obj, boolean simple) {
  	// A simple manager holds one 1x1 tile map named obj.toString() under key 1.0, the key
  	// findClosestMap reads for simple managers. A non-simple manager built here has no tile maps.
  	if (simple){
  		addTileMap(new Double(1.0), new LxGisTileMap(obj.toString(),1,1));
  	}
    _simple = simple;
    _id=obj;
  }

  /** return true if this TileMapManager only contains 1 TileMap composed of only one Image.
    */
	public boolean isSimple(){return _simple;}
  
	public Object getID(){return _id;}

  /** Return the default image. Only works if there is no need to juxtapose images:
    * throws a NoSuchFieldException if there are several TileMaps, and returns null if
    * the TileMap holds more than one image.<br>
    * This method is used to get the Image stored in a simple TileMapManager, which has not yet been
    * converted into an image. TileMap will contain null in this case, and its tile loader gives the image.
    */
  public Image getImage()
    throws NoSuchFieldException {
   // When tile (0,0) has no ImageInfo yet, the tile map's loader gives the image. This call then
   // blocks until the MediaTracker reports the image done or failed. The result is not stored, so
   // each such call loads it again.
   Image img = null;
    if(_tileMaps.size() !=1) 
      throw new NoSuchFieldException("Object contains multiple Image data");
    LxGisTileMap tileMap = (LxGisTileMap) getTileMaps().iterator().next();
    if(tileMap.getNumColumns() ==1 && tileMap.getNumLines() == 1) {
      LxGisTileMap.ImageInfo it = tileMap.getTileAt(0,0);
      if(it != null)
        img = it._img;
      else if(_id != null) {
        img = tileMap._tileLoader.loadTile(0, 0, tileMap);
        try {
        // The Canvas only serves as the component a MediaTracker needs; 10 is just the ID shared
        // by addImage and waitForID.
        MediaTracker tracker = new MediaTracker(new Canvas());
        tracker.addImage(img, 10);
        tracker.waitForID(10);
        }
        catch(Throwable t) {
          t.printStackTrace();
        }
      }
    }
    return img;
  }
  
  /**
   * Makes img the manager's own single image: a one-tile map whose loader gives img takes the
   * place of the current map, so img is shown whether or not the old image was drawn, and again
   * after its tile is released and loaded anew.
   */
  void setImage(Image img) throws NoSuchFieldException{
    if(_tileMaps.size() !=1) 
      throw new NoSuchFieldException("Object contains multiple Tilemaps data");
    LxGisTileMap tileMap = (LxGisTileMap) getTileMaps().iterator().next();
    if(tileMap.getNumColumns() !=1 || tileMap.getNumLines() != 1)
      throw  new NoSuchFieldException("Object contains TileMap with more than 1 image");
    addTileMap((Double) _tileMaps.firstKey(), new LxGisTileMap(null, 1, 1, new LxGisSingleImageTileLoader(img)));
  }
  
	/** Displays the composed Image inside the screen rectangle (x, y, width, height).
	  * The best TileMap for the current size is found first, then the tiles
	  * intersecting the refresh area (enlarged by the load margin) are drawn.
	  */
	public void displayImage(
		LxGisComponent parent,
		LxGisView view,
		int x,
		int y,
		int width,
		int height) {
		
		
    double scale = Math.abs(view.getTransformation().getScaleX());
    Rectangle vr = view.getRefreshRect();
    int rx0 = 0, ry0 = 0, rx1 = 0, ry1 = 0;
    // if the layer is not visible, we do not test clip rect. (LxGisImageLayer)
    boolean invisible = (view.getCurrentLayer() != -1 && !view.isLayerVisible(view.getCurrentLayer()));
    if(!invisible ){
      if(vr != null){
        rx0 = Math.max(x , vr.x);
        ry0 = Math.max(y , vr.y);
        rx1 = Math.min(x + width , vr.x + vr.width);
        ry1 = Math.min(y + height , vr.y + vr.height);
      }
      // else we will not go inside the loop.
    }
      
    // The load area grows by the margin on each side. A 200-pixel-wide refresh area with
    // _loadMargin 0.5 gives delx 100 and a 400-pixel band, so tiles just off-screen are requested
    // early.
    int delx = (int)((rx1 - rx0) * _loadMargin);
      int dely = (int)((ry1 - ry0) * _loadMargin);   
      
      int lx0 = rx0 - delx;
      int lx1 = rx1 + delx;
      int ly0 = ry0 - dely;
      int ly1 = ry1 + dely; 

    
    LxGisTileMap tileMap = null;
    // The level is chosen from the drawn size against the full image size, using the larger ratio.
    // A 4000x2000 image drawn at 1000x400 gives 0.25 and 0.2, so findClosestMap(0.25) is called.
    // The view scale is used only when the image size is unknown.
    if(getImageWidth()  > 0 && getImageHeight()> 0){
      double widthFactor = (double)width / (double)getImageWidth();
      double heightFactor = (double)height / (double)getImageHeight();
      double newScale = Math.max(widthFactor, heightFactor);
      tileMap = findClosestMap(newScale);
    }
    else
      tileMap = findClosestMap(scale);
    
    if(tileMap == null)
      return; // cannot find a corresponding TileMap !
    // clean backup of this tileMap for other views.
    cleanReferences(view,parent, tileMap);


    if(invisible)
      return;
    
    
    
    // now display the image ...
		int numColumns = tileMap.getNumColumns();
		int numLines   = tileMap.getNumLines();
	
	  // w and h represents the global size dedicated for (i,j) Image
	  double w = (double)width  / (double) numColumns;
	  double h = (double)height / (double) numLines;
	
    int iw = (int)w;
    int ih = (int)h;
	double xStart=0;
	double yStart=0;
		// i walks the columns and j the lines; getTile takes the line first.
		for (int i = 0; i < numColumns; i++) {
		double yPos=0;
		
			for (int j = 0; j < numLines; j++) {
				int dx = x + (int) (xStart);
				int dy = y + (int) (yPos);
				int dxe = x +(int) (xStart + w);
				int dye = y +(int) (yPos + h);
				// The test uses the enlarged load area, not the refresh area. Tiles that only
				// touch an edge are left out.
				if(dxe > lx0 && dye > ly0 && dx < lx1
				   && dy < ly1){ // else, we are outside of our clip
				 Image image = tileMap.getTile(j, i, view, parent, dx, dy, iw, ih);
          // we don't want to display rectangle while waiting for the image to be loaded ...
          if(image != null)
						view.getGisGraphics().drawImage(
							image,
							dx, dy,dxe, dye,
							0,0,
					  tileMap.getTileWidth(), tileMap.getTileHeight(),
					  null, null);
				}
				yPos += h;
			}
			xStart += w;
		}
	}

  /**
   * Side effect: resets the view's transformation to the visible rectangle, which changes its
   * current world point and size. Every other tile map drops all its references for this view. The
   * chosen one drops only those outside the visible world bounds enlarged by _unloadMargin.
   */
  void cleanReferences(LxGisView view, LxGisComponent parent, LxGisTileMap reference){
    LxGisTileMap otherTileMap;
    LxGisTransformation tr=null;
    Rectangle r=null;
    tr = view.getTransformation();
    r = view.getVisibleRect();
    tr.setScreenRect(r.x , r.y , r.width,r.height);

    // With a world width of 100 and _unloadMargin 0.5, the bounds start 50 left of the view and
    // are 200 wide.
    LxGisWorldBounds.Double dr = new LxGisWorldBounds.Double(
      tr.getWorldX()-tr.getWorldWidth()*_unloadMargin,
      tr.getWorldY()-tr.getWorldHeight()*_unloadMargin,
      tr.getWorldWidth() + 2 * tr.getWorldWidth() * _unloadMargin,
      tr.getWorldHeight() + 2 * tr.getWorldHeight() * _unloadMargin);
   
    
    Iterator iter = _tileMaps.values().iterator();
    while(iter.hasNext()){
      otherTileMap = (LxGisTileMap) iter.next();
      if(reference != otherTileMap)
        otherTileMap.removeRefs(view,parent);
      else if(_unloadMargin >= 0){
        otherTileMap.removeInvisibleRefs(dr, view,parent);        
      }
    }
  }
  
	/** Cleans every TileMap used in the manager with the given backup.
	  * used to free idle resources.
	  */
	 public void clean(LxGisView view, LxGisComponent parent) {
	  LxGisTileMap tileMap;

    Iterator iter = _tileMaps.values().iterator();
    while(iter.hasNext()){
      tileMap = (LxGisTileMap) iter.next();
      tileMap.removeRefs(view, parent);
    }
	}
    /** Cleans every TileMap used in the manager with the given backup.
      * used to free idle resources.
      */
   public void clean(LxGisView view) {
  	clean(view,null);
    }
    
	/** returns a Collection of all the TileMaps contained in the manager. */
	public Collection getTileMaps() {
		return _tileMaps.values();
	}

	/** add a TileMap to the Manager with the given resolution key. */	
	public void addTileMap(Double resolution, LxGisTileMap tileMap) {
		// A second map with an equal key replaces the first without releasing the first one's
		// references.
		_tileMaps.put(resolution, tileMap); // this method just puts it, don't take more care.
		tileMap.setResolution(resolution);
	}

	/** find the closest Tilemap with <u>less</u> resolution than given value.*/
	public LxGisTileMap findClosestMap(double res) {
		
		// Simple managers always use key 1.0, whatever res is.
		if(isSimple())
			return (LxGisTileMap) _tileMaps.get(new Double(1.0));
			
		// An index file that gave no tile map leaves nothing to show (firstKey throws on an empty
		// map).
		if(_tileMaps.isEmpty())
			return null;
		Double firstKey = (Double)_tileMaps.firstKey();
		Double lastKey = (Double)_tileMaps.lastKey();
		if(res <= firstKey)
			return (LxGisTileMap) _tileMaps.get(firstKey);
		else if(res >=  lastKey)
			return (LxGisTileMap) _tileMaps.get(lastKey);
		Double key = new Double(res);
		// tailMap holds the keys not below res, so its first key is the smallest key at or above
		// res. With keys 0.25, 0.5 and 1.0, res 0.3 picks 0.5.
		SortedMap sMap = _tileMaps.tailMap(key);
		Double best = null;
		Object candidate = null;

		if(sMap != null && !sMap.isEmpty())
			best = (Double)sMap.firstKey();
		else
			best = (Double) _tileMaps.firstKey();

		if(best != null){
			candidate = _tileMaps.get(best);
		}
	  return (LxGisTileMap) candidate;
	}

	public int getImageWidth() {
		return _width;
	}
	public int getImageHeight(){
		return _height;
	}
	

  /** Set the margin used to display images. Negative values are ignored.
    * @param[in]  margin a percentage of the screen to be added at refresh Rect, in order to find the refresh Images.
    */
  public void setLoadMargin(double margin){
  	if(margin<0) return;
  	_loadMargin = margin;
  }

	public double getLoadMargin(){
  	return _loadMargin ;
  }

  /** Set the margin used to reel away old images.
    * @param[in]  margin a percentage of the world rect, always visible. (Normaly like a MapLayer). 
    *             Any negative value is interpreted as "don't kill references".
    */
  public void setUnloadMargin(double margin){
  		// Any value is accepted; a negative one keeps every tile of the chosen level loaded.
  		_unloadMargin = margin;
  }

	public double getUnloadMargin(){
  	return _unloadMargin ;
  }
  
}
