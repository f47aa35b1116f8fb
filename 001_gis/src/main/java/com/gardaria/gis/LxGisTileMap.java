package com.gardaria.gis;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import com.gardaria.gis.jloox.LxGisLxView;

/**
 * A LxGisTileMap represents a map made of several images. Images in the map must all have the same height and width.
 */

public class LxGisTileMap {
  /**
   * Records which view and component use a tile and the world area it covered when requested.
   */
  class ImageReference {
    LxGisWorldBounds _wb;
    LxGisComponent _obj;
    LxGisView _view;

    ImageReference(LxGisView view, LxGisComponent obj, LxGisWorldBounds wb) {
      this._wb = wb;
      this._obj = obj;
      this._view = view;
    }
  }

  class ImageInfo {
    Image _img;
    Vector _lRef;

    /**
     * Keeps one reference per view/component pair, compared by identity; a repeat request only
     * updates the bounds.
     */
    void addRef(LxGisView view, LxGisComponent obj, LxGisWorldBounds wb) {
      if (_lRef == null) {
        _lRef = new Vector();
      }

      int size = _lRef.size();

      for (int i = 0; i < size; i++) {
        ImageReference ir = (ImageReference) _lRef.get(i);

        if (ir._view == view && ir._obj == obj) {
          ir._wb = wb;

          return;
        }
      }

      _lRef.add(new LxGisTileMap.ImageReference(view, obj, wb));
      nrefs++;
    }

    /**
     * A view that never requested a new tile has no ImageThread; the image then only leaves the
     * shared tracker.
     */
    void erase(LxGisView view) {
      ImageThread th = (ImageThread) _knownThreads.get(view);

      if (_img != null) {
        if (th != null) th.removeWait(_img); else mt.removeImage(_img);
      }
      _lRef.clear();
      _lRef = null;
      _img = null;
      nrefs--;
    }
  }


  final String _basename;
  final int _numLines,
          _numColumns;
  final Vector _images;
  int _tileWidth,
          _tileHeight;
  double _resolution;
  final LxGisTileLoader _tileLoader;
  final int _mapID;
  /**
   * Tracks tile loading; the Canvas exists only to satisfy the MediaTracker constructor. Shared by
   * all maps, since a view's watcher thread serves every map and the ids carry the map ID.
   */
  static final MediaTracker mt = new MediaTracker(new Canvas());
  static int nrefs = 0;
  /**
   * One watcher thread per view, shared across all maps.
   */
  static Hashtable _knownThreads = new Hashtable();
  /**
   * Gives each map a distinct ID, which is used in tracker image ids.
   */
  static int MAPID = 0;

  /**
   * Creates a map.
   * Uses LxGisToolkitTileLoader as default tile loader
   *
   * @param basename    the basename of the map
   * @param numLines    the number of lines
   * @param numColumns  the number of columns
   * @see LxGisToolkitTileLoader
   */

  public LxGisTileMap(String basename, int numLines, int numColumns) {
    _mapID = MAPID++;
    _resolution = 1;
    _tileLoader = new LxGisToolkitTileLoader();
    _basename = basename;
    _numLines = numLines;
    _numColumns = numColumns;

    // Set from the first tile that finishes loading.
    _tileWidth = _tileHeight = -1; // unknown yet

    // _numLines rows of _numColumns slots; a null slot means no tile is held.
    _images = new Vector(numLines, 1);

    int i, j;
    Vector area;

    for (i = 0; i < numLines; i++) {
      area = new Vector(numColumns, 1);
      _images.add(area);

      for (j = 0; j < numColumns; j++) {
        area.add(null);
      }
    }
  }

  /**
   * Creates a map using a specified tile loader.
   *
   * @param basename    the basename of the map
   * @param numLines    the number of lines
   * @param numColumns  the number of columns
   * @param tileLoader  the tile loader to use to load image tiles
   * @see LxGisToolkitTileLoader
   */

  public LxGisTileMap(String basename, int numLines, int numColumns, LxGisTileLoader tileLoader) {
    _mapID = MAPID++;
    _resolution = 1;
    _tileLoader = tileLoader;
    _basename = basename;
    _numLines = numLines;
    _numColumns = numColumns;

    _tileWidth = _tileHeight = -1; // unknown yet

    _images = new Vector(numLines, 1);

    int i, j;
    Vector area;

    for (i = 0; i < numLines; i++) {
      area = new Vector(numColumns, 1);
      _images.add(area);

      for (j = 0; j < numColumns; j++) {
        area.add(null);
      }
    }
  }

  void setResolution(double resolution) {
    this._resolution = resolution;
  }

  public double getResolution() {
    return _resolution;
  }

  public String getBasename() {
    return _basename;
  }

  public int getNumLines() {
    return _numLines;
  }

  public int getNumColumns() {
    return _numColumns;
  }

  public int getTileWidth() {
    return _tileWidth;
  }

  public int getTileHeight() {
    return _tileHeight;
  }

  /**
   * Waits for pending tiles to finish loading, then refreshes the union of their world bounds in
   * the view.
   */
  static final class ImageThread extends Thread {
    protected final Vector _lid;
    protected final Vector _limage;
    protected final LxGisView _v;
    protected final Vector _lb;
    double _x, _y, _w, _h;
    private final LxGisTileMap tileMap;

    public ImageThread(LxGisTileMap tileMap, LxGisView v) {
      this.tileMap = tileMap;
      _lid = new Vector(10, 10);
      _limage = new Vector(10, 10);
      _lb = new Vector(10, 10);
      _v = v;
      // A width/height of -1 means no dirty region has been gathered yet.
      _w = -1.0;
      _h = -1.0;
    }

    /**
     * The interrupt wakes run from its long sleep so it starts polling again.
     */
    void addWait(Image i, int id, LxGisWorldBounds wb) {
      synchronized (_lid) {
        _lid.add(new Integer(id));
        _limage.add(i);
        _lb.add(wb);
        tileMap.mt.addImage(i, id);
        try {
          Thread.sleep(1);
        } catch (Throwable _ex) {
        }
      }
      interrupt();
    }

    void removeWait(Image i) {
      synchronized (_lid) {
        for (int j = _lid.size() - 1; j >= 0; j--) {
          if (_limage.elementAt(j) == i) {
            _lid.remove(j);
            _limage.remove(j);
            _lb.remove(j);
            break;
          }
        }

        tileMap.mt.removeImage(i);
      }
      interrupt();
    }

    public void run() {
      for (; ; ) {
        try {
          for (; ; ) {
            synchronized (_lid) {
              // Iterates backwards so removals do not shift entries not yet visited.
              for (int j = _lid.size() - 1; j >= 0; j--) {
                Integer id = (Integer) _lid.elementAt(j);

                // Passing true also starts loading; the check turns true once the image is
                // complete or failed.
                if (tileMap.mt.checkID(id.intValue(), true)) {
                  LxGisWorldBounds wb = (LxGisWorldBounds) _lb.elementAt(j);
                  Image i = (Image) _limage.elementAt(j);
                  _lid.remove(j);
                  _limage.remove(j);
                  _lb.remove(j);
                  boolean first = (_w == -1.0); // the first tile of a batch starts the region
                  // The right and bottom edges are taken before _x and _y move.
                  double x1 = Math.max(first ? -Double.MAX_VALUE : _x + _w, wb.getX() + wb.getWidth());
                  double y1 = Math.max(first ? -Double.MAX_VALUE : _y + _h, Math.max(wb.getY(), wb.getY() + wb.getHeight()));
                  _x = Math.min(first ? Double.MAX_VALUE : _x, wb.getX());
                  // Takes the min/max over both Y ends because a bounds height may be negative.
                  _y = Math.min(first ? Double.MAX_VALUE : _y, Math.min(wb.getY(), wb.getY() + wb.getHeight()));

                  _w = x1 - _x;
                  _h = y1 - _y;
                }
              }
            }

            if (_lid.size() == 0) {
              break;
            }
            Thread.sleep(10);
          }
          if (_w != -1.0 && _h != -1.0) {
            // The refresh runs on the event thread. Triple-buffered views refresh fully; TILE_LOADED
            // fires after the refresh, and TILE_REFRESHED is posted to fire after it.
            final LxGisWorldBounds.Double dirty = new LxGisWorldBounds.Double(_x, _y, _w, _h);
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                if (_v instanceof LxGisLxView &&
                        ((LxGisLxView) _v).isTripleBuffered()) {
                  ((LxGisLxView) _v).refresh(null);
                } else {
                  _v.refresh(dirty);
                }
                _v.fireLxGisViewChanged(new LxGisViewChangedEvent(_v, LxGisViewChangedEvent.TILE_LOADED));
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    _v.fireLxGisViewChanged(new LxGisViewChangedEvent(_v, LxGisViewChangedEvent.TILE_REFRESHED));
                  }
                });
              }
            });
            // Resets so the next batch starts a new dirty region.
            _w = _h = -1.0;
          }

          // Idles for an hour unless addWait/removeWait interrupts; the interrupt restarts
          // polling.
          sleep(3600000);
        } catch (InterruptedException _ex) {
        }
      }
    }

  }

  /**
   * Starts the view's watcher thread lazily on first use. It is a daemon, so it does not keep the
   * program running.
   */
  public void refreshWhenImageLoaded(Image img, int id, LxGisView v, LxGisWorldBounds wb) {
    ImageThread thread = (ImageThread) _knownThreads.get(v);

    if (thread == null) {
      thread = new ImageThread(this, v);
      _knownThreads.put(v, thread);
      thread.setDaemon(true);
      thread.start();
    }

    thread.addWait(img, id, wb);
  }

  public ImageInfo getTileAt(int line, int col) {
    return (ImageInfo) ((Vector) _images.elementAt(line)).elementAt(col);
  }

  public void setTileAt(int line, int col, ImageInfo img) {
     ((Vector) _images.elementAt(line)).setElementAt(img, col);
  }

  /**
   * Returns the image specified by the line and col parameters.
   *
   * @param line    the line identifying the image in the map
   * @param col     the column identifying the image in the map
   */

  public Image getTile(int line, int col, LxGisView view, LxGisComponent obj, int x, int y, int width, int height) {
    ImageInfo ret = getTileAt(line, col);
    // Tracker id; for map 2, line 3, col 1 and 5 columns, 20000 + 15 + 1 = 20016.
    int id = _mapID * 10000 + line * _numColumns + col;

    LxGisTransformation t = view.getTransformation();
    // Converts the requested screen rectangle to world bounds, which are stored with the
    // reference.
    t.setScreenRect(x, y, width, height);

    LxGisWorldBounds.Double b = new LxGisWorldBounds.Double(t.getWorldX(), t.getWorldY(), t.getWorldWidth(), t.getWorldHeight());

    // Only a newly created slot registers its image for a refresh once loading completes.
    if (ret == null) {
      ret = new ImageInfo();
      ret._img = _tileLoader.loadTile(line, col, this);
      setTileAt(line, col, ret);

      if (ret._img != null) {
        ret.addRef(view, obj, b);
        refreshWhenImageLoaded(ret._img, id, view, b);
      }
    }
    else {
      if (ret._img == null) {
        ret._img = _tileLoader.loadTile(line, col, this);
      }
      ret.addRef(view, obj, b);
    }

    // Returns the image only once the tracker reports it complete, and otherwise null; tile size
    // is taken from the first completed image.
    if (ret._img != null) if (mt.checkID(id)) {
      if (_tileWidth == -1) {
        _tileWidth = ret._img.getWidth(null);
      }
      if (_tileHeight == -1) {
        _tileHeight = ret._img.getHeight(null);
      }

      return ret._img;
    }

    return null;
  }

  /**
   * A null obj removes every reference of the view. Tiles left with no references are unloaded and
   * their slot cleared.
   */
  void removeRefs(LxGisView view, LxGisComponent obj) {
    for (int i = 0; i < _numLines; i++) {
      Vector area = (Vector) _images.elementAt(i);

      for (int j = 0; j < _numColumns; j++) {
        ImageInfo img = (ImageInfo) area.elementAt(j);
        if (img != null) if (img._lRef != null) {
          for (int k = img._lRef.size() - 1; k >= 0; k--) {
            ImageReference ir = (ImageReference) img._lRef.elementAt(k);

            if (ir._obj == obj || obj == null) if (ir._view == view) {
              img._lRef.remove(k);
            }
          }

          if (img._lRef.size() == 0) {
            _tileLoader.unloadTile(i, j, this, img._img);
            img.erase(view);
            area.setElementAt(null, j);
          }
        }
      }
    }
  }

  /**
   * Drops this component's references in view whose recorded bounds no longer intersect vb,
   * unloading tiles left unreferenced.
   */
  void removeInvisibleRefs(LxGisTilableWorldBounds vb, LxGisView view, LxGisComponent obj) {
    for (int i = 0; i < _numLines; i++) {
      Vector area = (Vector) _images.elementAt(i);

      for (int j = 0; j < _numColumns; j++) {
        ImageInfo img = (ImageInfo) area.elementAt(j);

        if (img != null) if (img._lRef != null) {
          for (int k = img._lRef.size() - 1; k >= 0; k--) {
            ImageReference ir = (ImageReference) img._lRef.elementAt(k);

            if (ir._obj == obj && ir._view == view) if (!vb.intersects(ir._wb)) {
              img._lRef.remove(k);
            }
          }
          if (img._lRef.size() == 0) {
            _tileLoader.unloadTile(i, j, this, img._img);
            img.erase(view);
            area.setElementAt(null, j);
          }
        }
      }
    }
  }
}
