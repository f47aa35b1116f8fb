package com.gardaria.gis;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * Swing implementation of a GIS View.
 * <P>
 * Can be inserted inside a JComponent or other 
 * Swing container.
 * 
 */
public class LxGisJPanel extends JPanel implements LxGisView {

	/** All layers are visible by default. */
	private boolean _defaultLayerVisibility = true;

	/** Current graphics buffer for drawing. */
	private Graphics _currentGraphics = null;

	/** Current world to screen transformation. */
	private LxGisTransformation _currentTransformation = new LxGisTransformation(1.0, 0.0, 0.0);

	private LxGisTilableWorldBounds _currentRefreshBounds = null;

	/** Current clipping rectangle for drawing the buffer. */
	private Rectangle _currentRefreshRect = null;

	/** Data of the GIS view. */
	private LxGisData _data = null;

	/** List of interested listeners to the GIS view's updates. */
	private Vector _listeners = new Vector(1);

	/** Default distance for object selection. */
	private double _selectionDistance = 2;

	private LayerInfoMap _linfo = new LayerInfoMap(this);

	/** Listener to the datasource's modifications updates this view. */
	LxGisDataListener _dataListener = new LxGisDataListener() {

		/**
		 * Callback when the data changed.
		 * 
		 */
		public void dataChanged(LxGisDataEvent evt) {

			// Event 1: layers were added
			if (getData() != null && _linfo != null && evt != null && evt.getID() == LxGisDataEvent.LAYER_ADDED){
				for (int i = 0; i < getData().getLayerCount(); i++) {
					if (_linfo.getLayerInfo(i) == null) {
						LayerInfo li = new LayerInfo();
						_linfo.putLayerInfo(i, li);
					}
				}
			}

			// Event 4: layers were removed
			if (getData() != null && _linfo != null && evt != null && evt.getID() == LxGisDataEvent.LAYER_REMOVED){
				LayerInfoMap nLinfo = new LayerInfoMap(LxGisJPanel.this);
				for (int i = 0; i < getData().getLayerCount(); i++) {
					if (_linfo.getLayerInfo(i) != null) {
						nLinfo.putLayerInfo(i, _linfo.getLayerInfo(i));
					}
				}
				_linfo = nLinfo;
			}
		}
	};

	private transient int _layerIndex = 0;
	private transient int _groupIndex = 0;

	/**
	 * Returns the display visibility strategy for the layers
	 * which do not have a specific visibility setting.
	 * @return true if the layers with unspecified visibility are shown.
	 */
	public boolean getDefaultLayerVisibility() {
		return _defaultLayerVisibility;
	}

	/**
	 * Sets the display visibility strategy for the layers
	 * which do not have a specific visibility setting.
	 * @param visible true if the layers with unspecified visibility are shown.
	 */
	public void setDefaultLayerVisibility(boolean visible) {
		_defaultLayerVisibility = visible;
	}

	/**
	 * Adds a listener to this view updates.
	 * @param listener listener to add
	 */
	public void addLxGisViewListener(LxGisViewChangedListener listener) {
		_listeners.add(listener);
	}

	public void removeLxGisViewListener(LxGisViewChangedListener listener) {
		_listeners.remove(listener);
	}

	public void removeAllLxGisViewListeners() {
		_listeners.clear();
	}

	/**
	 * Sends an update event to this view's listeners.
	 * @param evt
	 */
	public void fireLxGisViewChanged(LxGisViewChangedEvent evt) {
		Enumeration enumeration = _listeners.elements();
		while (enumeration.hasMoreElements()) {
			LxGisViewChangedListener l = (LxGisViewChangedListener) enumeration.nextElement();
			l.viewChanged(evt);
		}
	}

	/** Returns the data represented by the view.
	 * @return the data in this view.
	 */
	public LxGisData getData() {
		return _data;
	}

	/** Sets the data represented by the view.
	 * @param data the data represented by the view.
	 */
	public void setData(LxGisData data) {
		if (getData() != data) {
			if (_data != null) {
				// Stops listening to previous source
				_data.removeDataListener(_dataListener);
			}
			_data = data;
			if (_data != null) {
				// Starts listening to data modifications
				_data.addDataListener(_dataListener);
			}

			// Reset cache only if data is modified
			_linfo = new LayerInfoMap(this);
			if (getData() != null && _linfo != null) {
				for (int i = 0; i < getData().getLayerCount(); i++) {
					if (_linfo.getLayerInfo(i) == null) {
						LayerInfo li = new LayerInfo();
						_linfo.putLayerInfo(i, li);
					}
				}
			}

			// Notifies the listeners of the new data and, when it has layers, of their addition.
			fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.DATA_CHANGED));
			if (_data != null && _data.getLayerCount() > 0) {
				fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.LAYER_ADDED));
			}
		}
	}

	/**
	 * Sets the current transformation to match the whole data
	 * displayed in the current size of this view.
	 */
	public void fitData() {
		fitData(getSizeOnScreen());
	}

	/**
	 * Sets the current transformation to match the whole data
	 * displayed in the desired size.
	 * @param size desired size of the area to defined the current transformation.
	 */
	public void fitData(Dimension size) {
		LxGisWorldBounds wb = getData().getBounds();

		final double x = wb.getX();
		final double y = wb.getY();

		final double sx = size.width / wb.getWidth();
		final double sy = size.height / wb.getHeight();

		final double ax = Math.abs(sx);
		final double ay = Math.abs(sy);

		final LxGisTransformation t = getTransformation();

		t.setWorldOffsetX(-x);
		t.setWorldOffsetY(-y);

		t.setTextScaleX(Math.min(ax, ay) * (sx > 0 ? 1 : -1));
		t.setTextScaleY(Math.min(ax, ay) * (sy > 0 ? 1 : -1));

		t.setScaleX(Math.min(ax, ay) * (sx > 0 ? 1 : -1));
		t.setScaleY(Math.min(ax, ay) * (sy > 0 ? 1 : -1));
	}

	/**
	 * Returns true if the layer is scheduled for display, the visibility strategy
	 * for the layers which do not have a setting can be customized using the 
	 * setDefaultLayerVisibility() method.
	 * For the layer threaded as set to be visible, the display depends on the current
	 * scale and visibility settings of this layer. For an effective test of the 
	 * layer display, use isLayerVisible() that maybe takes into account the current scale.
	 * @param layerIndex index of the layer to test for visibility.
	 * @return true when the layer is scheduled to display.
	 */
	public boolean getLayerVisibility(int layerIndex) {
		LayerInfo li = _linfo.getLayerInfo(layerIndex);
		if (li == null) {
			return _defaultLayerVisibility;
		}
		return li.isVisible();
	}

	/**
	 * Returns true if the layer must be displayed. 
	 * @param layerIndex index of the layer to test for visibility.
	 * @return true when the layer is displayed.
	 */
	public boolean isLayerVisible(int layerIndex) {
		LayerInfo li = _linfo.getLayerInfo(layerIndex);
		if (li == null) {
			return _defaultLayerVisibility;
		}

		double scale = getScale();
		double minScale = li.getMinScaleVisible();
		double maxScale = li.getMaxScaleVisible();

		if (minScale != 0 && scale < minScale) {
			return false;
		}
		if (maxScale != 0 && scale > maxScale) {
			return false;
		}

		return li.isVisible();
	}

	/**
	 * Configures the layer visibility for this view.
	 * @param layerIndex index of the layer to modify settings.
	 * @param visible is this layer is shown.
	 */
	public void setLayerVisible(int layerIndex, boolean visible) {
		LayerInfo li = _linfo.getLayerInfo(layerIndex);
		if (li != null && visible != li.isVisible()) {
			li.setVisible(visible);
			fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.LAYER_VISIBILITY_CHANGED));
		}
	}

	/**
	 * Configures the minimum scale for the layer to be shown.
	 * @param layerIndex index of the layer to modify settings.
	 * @param minScale minimum scale to show this layer.
	 */
	public void setLayerMinScaleVisible(int layerIndex, double minScale) {
		LayerInfo li = _linfo.getLayerInfo(layerIndex);
		if (li != null && li.getMinScaleVisible() != minScale) {
			li.setMinScaleVisible(minScale);
			fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.LAYER_VISIBILITY_CHANGED));
		}
	}

	public double getLayerMinScaleVisible(int layerIndex) {
		LayerInfo li = _linfo.getLayerInfo(layerIndex);
		if (li != null) {
			return li.getMinScaleVisible();
		}
		return 0;
	}

	public double getLayerMaxScaleVisible(int layerIndex) {
		LayerInfo li = _linfo.getLayerInfo(layerIndex);
		if (li != null) {
			return li.getMaxScaleVisible();
		}
		return 0;
	}

	/**
	 * Configures the maximum scale for the layer to be
	 * shown.
	 * @param layerIndex index of the layer to modify settings.
	 * @param maxScale maximum scale to show this layer.
	 */
	public void setLayerMaxScaleVisible(int layerIndex, double maxScale) {
		LayerInfo li = _linfo.getLayerInfo(layerIndex);
		if (li != null && li.getMaxScaleVisible() != maxScale) {
			li.setMaxScaleVisible(maxScale);
			fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.LAYER_VISIBILITY_CHANGED));
		}
	}
	/**
	 * Returns the graphics object used in the current refresh.
	 * @return graphics object used, only valid during the refresh.
	 */
	public Graphics getGisGraphics() {
		return _currentGraphics;
	}

	/**
	 * Returns the world bounds of the current area to refresh into.
	 * Some or all of these bounds can differ to the current view bounds
	 * in order to benefit from the clipping.
	 * @return world bounds of the current refresh area.
	 */
	public LxGisWorldBounds getRefreshBounds() {
		return _currentRefreshBounds;
	}

	/**
	 * Returns the screen dimension of the current area to refresh into.
	 * Some or all of theses dimension can differ to the current view screen
	 * bounds in order to benefit from the clipping.
	 * @return screen bounds of the current refresh area.
	 */
	public Rectangle getRefreshRect() {
		return _currentRefreshRect;
	}

	/**
	 * Returns the current world to screen transformation.
	 * @return the current transformation configured for this view.
	 */
	public LxGisTransformation getTransformation() {
		return _currentTransformation;
	}

	/** Sets the current world to screen transformation.
	 * @param t new world to screen transformation to use for this GIS view.
	 */
	public void setTransformation(LxGisTransformation t) {
		if (t != _currentTransformation) {
			_currentTransformation = t;

			// Defines a new extent for that view.
			fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.TRANSFORMATION_CHANGED));
		}
	}

	public void setScale(double s) {
		s = Math.abs(s);

		if (getData() == null) // Map scale is undefined when data is not set.
			return; 

		if (getScale() != s) {
			LxGisTransformation t = getTransformation();

			// Use the signes of the current transformation
			// to preserve the true/mirror orientation.
			final double sx = t.getScaleX();
			final double sy = t.getScaleY();

			t.setScaleX(s * (sx > 0 ? 1 : -1));
			t.setScaleY(s * (sy > 0 ? 1 : -1));
			fireLxGisViewChanged(new LxGisViewChangedEvent(this, LxGisViewChangedEvent.TRANSFORMATION_CHANGED));
		}
	}

	public double getScale() {
		return Math.abs(getTransformation().getScaleX());
	}

	/**
	 * Retrieve the object at the designated screen position.
	 * @param sx the x screen coordinate.
	 * @param sy the y screen coordinate.
	 * @return the first matching item close to the specified screen coordinate, 
	 * or null when no suitable match was found.
	 */
	public LxGisComponent findObject(int sx, int sy) {
		if (getData() == null) // Nothing to find when data is not set.
			return null;

		// These are the returned values
		LxGisComponent obj = null; // Returned object
		double distance = 0; // Distance from the object to the specified coordinate.

		Rectangle pos = new Rectangle(sx, sy, 0, 0);

		// Applies the current transformation configured for this view.
		LxGisTransformation t = getTransformation();
		t.setScreenRect(pos.x, pos.y, pos.width, pos.height);

		// Build the world bounds object for this position on the map.
		double wx = t.getWorldX();
		double wy = t.getWorldY();
		double ww = t.getWorldWidth();
		double wh = t.getWorldHeight();
		LxGisWorldBounds.Double wb = new LxGisWorldBounds.Double(wx, wy, ww, wh);

		// Constant used to quit the selection when the returned
		// object is withing a certain distance to the selection point.  
		double limitX = _selectionDistance / t.getScaleX();
		double limitY = _selectionDistance / t.getScaleY();
		double limitDistance = limitX * limitX + limitY * limitY;
		// Searched around the click as far as the selection distance, so tiles next to it count.
		LxGisWorldBounds.Double reach = new LxGisWorldBounds.Double(wx - limitX, wy - limitY, 2 * limitX, 2 * limitY);

		// Iterate layers from top to bottom.
		int l = getData().getLayerCount() - 1;
		for (; l >= 0; l--) {
			// Test for layer visibility, skip if not visible.
			if (!isLayerVisible(l)) {
				continue;
			}

			LxGisComponent objtest = getData().findObject(reach, l);
			if (objtest != null) {
				// Mesures the distance to the selection point.
				double dl = objtest.getDistance(wb);
				if (obj == null || dl < distance) {
					distance = dl;
					obj = objtest;
				}

				// Stops the search when the distance is close enough.
				if (distance <= limitDistance) {
					return obj;
				}
			}
		}

		return obj;
	}

	/**
	 * Updates the display of this view, only the specified
	 * area will be updated.
	 * <P>This method works by using the asynchronous thread repaint
	 * support of Swing.
	 * @param bounds world bounds of the required repainting area.
	 * @param margin number of screen pixels to add to the refresh area.
	 */
	public void refresh(LxGisWorldBounds bounds, int margin) {

		// Performs the refresh using the asynchronous resource
		// used by Swing.

		RepaintManager rm = RepaintManager.currentManager(this);
		synchronized (rm) {
			if (bounds != null) {
				LxGisTransformation t = getTransformation();
				t.setWorldBounds(bounds);
				rm.addDirtyRegion(this, t.getScreenX() - margin, t.getScreenY() - margin, t.getScreenWidth() + margin * 2, t.getScreenHeight() + margin
						* 2);
			} else {
				rm.markCompletelyDirty(this);
			}
		}

	}

	/** 
	 * Cumulatively refreshes the view from the new bounds,
	 * after this, the view current bounds will be this new bounds. 
	 * @param bounds new bounds to refresh into the drawing.
	 */
	public void refresh(LxGisWorldBounds bounds) {
		refresh(bounds, 0);
	}

	/**
	 * Refresh or paint the view with the possibly new bounds.
	 * Only the clipped area of the graphics is drawn.
	 * @param g graphics buffer used by the refresh to update on screen.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		//Stores the current graphics object.
		_currentGraphics = g;

		if (getData() != null) {

			// Retrieves the area to refresh
			_currentRefreshRect = g.getClipBounds();
			Rectangle refreshRect = getRefreshRect();

			// Sets the clipping rectangle into the transformation object for this view.
			LxGisTransformation t = getTransformation();
			t.setScreenRect(refreshRect.x, refreshRect.y, refreshRect.width, refreshRect.height);

			// Initializes static refresh settings.
			try {
				// This is the normal and fast way, it can be used when 
				// the Double Class is available in the machine.
				_currentRefreshBounds = new LxGisWorldBounds.Double(t.getWorldX(), t.getWorldY(), t.getWorldWidth(), t.getWorldHeight());
			} catch (Throwable e) {
				// Processing is redirected to this code when the 
				// Double class is not defined on the machine or the class
				// is not compatible with the VM.
				_currentRefreshBounds = new LxGisWorldBounds.Int((int) t.getWorldX(), (int) t.getWorldY(), (int) t.getWorldWidth(), (int) t.getWorldHeight());
			}

			getData().draw(this, (LxGisTilableWorldBounds)getRefreshBounds());
		}
	}

	/** Returns the current size of this view area on the screen.
	 * This size depends of the current GUI settings and the device
	 * resolution.
	 * @return the dimension of this view on the screen.
	 */
	public Dimension getSizeOnScreen() {
		return getSize();
	}

	/**
	 * Sets the current and preferred size of the view.
	 * It determines the screen area that can be used to configure
	 * the view extent compared the world coordinates.
	 * @param size size of the view screen area.
	 */
	public void setSizeOnScreen(Dimension size) {
		setSize(size);
		setPreferredSize(size);
	}

	/** Returns the exclusive number of screen pixels close to the desired 
	 * selection point that can be used to search and find an object on the map.
	 * @return the positive selection distance to use.
	 */
	public int getSelectionDistance() {
		return (int) _selectionDistance;
	}

	/** Defines the exclusive number of screen pixels close to the desired 
	 * selection point that can be used to search and find an object on the map.
	 * @param distance the positive selection distance to use.
	 */
	public void setSelectionDistance(int distance) {
		this._selectionDistance = distance;
	}

	/**
	 * Defines the layers on which the current operation are focused.
	 * @param index index of the current layer of focus.
	 * @see #getCurrentLayer()
	 */
	public void setCurrentLayer(int index) {
		_layerIndex = index;

	}

	/**
	 * Returns the layers on which the current operation are focused.
	 * @return index of the current layer of focus.
	 * @see #setCurrentLayer(int)
	 */
	public int getCurrentLayer() {

		return _layerIndex;
	}

	/**
	 * Defines the group object on which the current operation are focused.
	 * @param index index of the current group of focus.
	 * @see #getCurrentGroup()
	 */
	public void setCurrentGroup(int index) {
		_groupIndex = index;
	}

	/**
	 * Returns the group object on which the current operation are focused.
	 * @return index of the current group of focus.
	 * @see #setCurrentGroup(int)
	 */
	public int getCurrentGroup() {
		return _groupIndex;
	}

}
