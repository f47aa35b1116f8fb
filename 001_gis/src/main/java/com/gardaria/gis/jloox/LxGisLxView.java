package com.gardaria.gis.jloox;

import com.gardaria.gis.LxGisData;
import com.gardaria.gis.LxGisTilableWorldBounds;
import com.gardaria.gis.LxGisTransformation;
import com.gardaria.gis.LxGisView;
import com.gardaria.gis.LxGisViewChangedEvent;
import com.gardaria.gis.LxGisViewChangedListener;
import com.gardaria.gis.LxGisWorldBounds;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.RepaintManager;

/**
* A graph view that shows a map as the background of its graph.
* <P>Une vue de graphe qui affiche une carte en fond de son graphe.
*
* <P>The transformation maps world coordinates to the pixels of the view: at zoom 1 a pixel is
* a graph unit, and when the zoom factor changes the transformation's scales and screen offsets
* change by the same ratio, so map and graph stay in register. Zoom changes are told to the
* listeners as event 5. Like <CODE>LxGisJPanel</CODE>, changes of data, transformation or layer
* settings are shown after <CODE>refresh(null)</CODE>.
*/
public class LxGisLxView extends LxAbstractView implements LxGisView
{
  /**
   * Drag and drop in silent mode (the value of <CODE>DND_ALL_MODES</CODE>).
   */
  public static final int DND_SILENT_MODE = 3;

  private LxGisData _data = null;
  private LxGisTransformation _transformation = new LxGisTransformation(1.0, 0.0, 0.0);
  private LayerInfoMap _linfo = new LayerInfoMap(this);
  private Vector _listeners = new Vector(1);

  private Graphics _currentGraphics = null;
  private LxGisWorldBounds _currentRefreshBounds = null;
  private Rectangle _currentRefreshRect = null;
  private int _layerIndex = 0;
  private int _groupIndex = 0;

  /** Zoom factor the transformation was last scaled for. */
  private double _zoom;

  /** When true the map is kept in an image of the visible area, redrawn after a refresh. */
  private boolean _tripleBuffered = false;
  private BufferedImage _mapImage = null;
  private Rectangle _mapImageRect = null;

  public LxGisLxView()
  {
    super();
    _zoom = getZoomFactor();
  }

  /**
   * Sets the zoom factor (setZoomFactor(double, boolean) comes here too).
   */
  public void setZoomFactor(double zoom)
  {
    super.setZoomFactor(zoom);
    zoomChanged();
  }

  /**
   * Scales the transformation by the ratio of the new zoom to the old one and tells the listeners.
   */
  private void zoomChanged()
  {
    double z = getZoomFactor();
    if (z == _zoom)
      return;
    double r = z / _zoom;
    _zoom = z;
    LxGisTransformation t = _transformation;
    t.setScaleX(t.getScaleX() * r);
    t.setScaleY(t.getScaleY() * r);
    t.setTextScaleX(t.getTextScaleX() * r);
    t.setTextScaleY(t.getTextScaleY() * r);
    t.setDoubleScreenOffsetX(t.getDoubleScreenOffsetX() * r);
    t.setDoubleScreenOffsetY(t.getDoubleScreenOffsetY() * r);
    _mapImage = null;
    fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.ZOOM_FACTOR_CHANGED));
  }

  public LxAbstractGraph getGraphBean()
  {
    return getGraph();
  }

  public void setGraphBean(LxAbstractGraph graph)
  {
    setGraph(graph);
  }

  public boolean isTripleBuffered()
  {
    return _tripleBuffered;
  }

  public void setTripleBuffered(boolean b)
  {
    _tripleBuffered = b;
    _mapImage = null;
  }

  public void addLxGisViewListener(LxGisViewChangedListener listener)
  {
    _listeners.add(listener);
  }

  public void removeLxGisViewListener(LxGisViewChangedListener listener)
  {
    _listeners.remove(listener);
  }

  public void fireLxGisViewChanged(LxGisViewChangedEvent evt)
  {
    Enumeration e = _listeners.elements();
    while (e.hasMoreElements())
      ((LxGisViewChangedListener)e.nextElement()).viewChanged(evt);
  }

  public LxGisData getData()
  {
    return _data;
  }

  public void setData(LxGisData data)
  {
    if (_data != data) {
      _data = data;
      _linfo = new LayerInfoMap(this);
      _mapImage = null;
      fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.DATA_CHANGED));
    }
  }

  public LxGisTransformation getTransformation()
  {
    return _transformation;
  }

  /**
   * Sets the world to pixel transformation at the current zoom factor.
   */
  public void setTransformation(LxGisTransformation t)
  {
    if (t != _transformation) {
      _transformation = t;
      _mapImage = null;
      fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.TRANSFORMATION_CHANGED));
    }
  }

  /**
   * A layer is shown when it is visible and the scale of the transformation (which follows the
   * zoom) lies within its minimum and maximum scales (0 = no limit).
   */
  public boolean isLayerVisible(int layer)
  {
    LayerInfo li = _linfo.getLayerInfo(layer);
    if (li == null)
      return true;
    double scale = Math.abs(getTransformation().getScaleX());
    if (li.getMinScaleVisible() != 0 && scale < li.getMinScaleVisible())
      return false;
    if (li.getMaxScaleVisible() != 0 && scale > li.getMaxScaleVisible())
      return false;
    return li.isVisible();
  }

  public void setLayerVisible(int layer, boolean visible)
  {
    layerInfo(layer).setVisible(visible);
    layerChanged();
  }

  public void setLayerMinScaleVisible(int layer, double minScale)
  {
    layerInfo(layer).setMinScaleVisible(minScale);
    layerChanged();
  }

  public void setLayerMaxScaleVisible(int layer, double maxScale)
  {
    layerInfo(layer).setMaxScaleVisible(maxScale);
    layerChanged();
  }

  private LayerInfo layerInfo(int layer)
  {
    LayerInfo li = _linfo.getLayerInfo(layer);
    if (li == null)
      _linfo.putLayerInfo(layer, li = new LayerInfo());
    return li;
  }

  private void layerChanged()
  {
    _mapImage = null;
    fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.LAYER_VISIBILITY_CHANGED));
  }

  public Graphics getGisGraphics()
  {
    return _currentGraphics;
  }

  public LxGisWorldBounds getRefreshBounds()
  {
    return _currentRefreshBounds;
  }

  public Rectangle getRefreshRect()
  {
    return _currentRefreshRect;
  }

  /**
   * Repaints the pixels of the given world bounds widened by margin pixels; null repaints the
   * whole view.
   */
  public void refresh(LxGisWorldBounds bounds, int margin)
  {
    _mapImage = null;
    RepaintManager rm = RepaintManager.currentManager(this);
    if (bounds != null) {
      LxGisTransformation t = getTransformation();
      t.setWorldBounds(bounds);
      rm.addDirtyRegion(this, t.getScreenX() - margin, t.getScreenY() - margin,
                        t.getScreenWidth() + margin * 2, t.getScreenHeight() + margin * 2);
    }
    else
      rm.markCompletelyDirty(this);
  }

  public void refresh(LxGisWorldBounds bounds)
  {
    refresh(bounds, 0);
  }

  public Dimension getSizeOnScreen()
  {
    return getSize();
  }

  public void setSizeOnScreen(Dimension size)
  {
    setSize(size);
    setPreferredSize(size);
  }

  public void setCurrentLayer(int layer)
  {
    _layerIndex = layer;
  }

  public int getCurrentLayer()
  {
    return _layerIndex;
  }

  public void setCurrentGroup(int group)
  {
    _groupIndex = group;
  }

  public int getCurrentGroup()
  {
    return _groupIndex;
  }

  /**
   * The preferred size of the graph view, widened to hold the whole map.
   */
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    if (isPreferredSizeSet() || _data == null || _data.getBounds() == null)
      return d;
    LxGisTransformation t = getTransformation();
    t.setWorldBounds(_data.getBounds());
    return new Dimension(Math.max(d.width, t.getScreenX() + t.getScreenWidth()),
                         Math.max(d.height, t.getScreenY() + t.getScreenHeight()));
  }

  /**
   * Draws the map under the graph.
   */
  public void paintBackground(Graphics2D g)
  {
    super.paintBackground(g);
    if (_data == null)
      return;
    if (!_tripleBuffered) {
      drawMap(g, g.getClipBounds());
      return;
    }
    Rectangle r = getVisibleRect();
    if (r.isEmpty())
      return;
    if (_mapImage == null || !r.equals(_mapImageRect)) {
      _mapImage = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D ig = _mapImage.createGraphics();
      ig.translate(-r.x, -r.y);
      ig.setClip(r);
      drawMap(ig, r);
      ig.dispose();
      _mapImageRect = r;
    }
    g.drawImage(_mapImage, r.x, r.y, null);
  }

  /**
   * Paints the map and the graph into the image of an overview; g is already scaled from the
   * pixels of this view to those of the overview.
   */
  public void paintOverview(Graphics2D g, double overviewZoom)
  {
    if (_data != null)
      drawMap(g, g.getClipBounds());
    if (getGraph() != null) {
      g.scale(getZoomFactor(), getZoomFactor());
      getGraph().paint(g);
    }
  }

  private void drawMap(Graphics2D g, Rectangle clip)
  {
    if (clip == null)
      clip = new Rectangle(getSize());
    _currentGraphics = g;
    _currentRefreshRect = clip;
    LxGisTransformation t = getTransformation();
    t.setScreenRect(clip.x, clip.y, clip.width, clip.height);
    _currentRefreshBounds = new LxGisWorldBounds.Double(t.getWorldX(), t.getWorldY(), t.getWorldWidth(), t.getWorldHeight());
    _data.draw(this, (LxGisTilableWorldBounds)_currentRefreshBounds);
  }
}
