package com.gardaria.gis;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.util.Enumeration;
import java.util.Vector;

/** The <I>LxGisCanvas</I> is a simple <I>LxGisView</I> implementation based on 
    a Canvas.
    It encapsulates a {@link LxGisData LxGisData} object and draws it onthe canvas.
 */
public class LxGisCanvas extends Canvas implements LxGisView {
    private boolean                 _defaultLayerVisibility = true;
    private Graphics                _currentGraphics= null;
    private LxGisTransformation     _currentTransformation  = new LxGisTransformation (1.0,0.0,0.0);
    private LxGisTilableWorldBounds    _currentRefreshBounds = null;
    private Rectangle               _currentRefreshRect = null;
    private LxGisData                    _data           = null;
    private Vector                  _listeners = new Vector (1);
    private double 				   _selectionDistance = 2.0;
    private LayerInfoMap             _linfo = new LayerInfoMap (this);

    /** Returns whether the layer will be seen as visible by default. This 
        corresponds to the situation
        where a {@link LxGisData LxGisData} has not LayerInfo associated with
        a layer<P> 
        The default value is initially TRUE.
    */
    public boolean getDefaultLayerVisibility () { return _defaultLayerVisibility; }

    /** Changes the layer will be seen as visible by default. This 
        corresponds to the situation
        where a {@link LxGisData LxGisData} has not LayerInfo associated with
        a layer<P> 
        The default value is initially TRUE.
    */
    public void setDefaultLayerVisibility (boolean val) { _defaultLayerVisibility = val; }

    /** Adds an {@link LxGisViewChangedListener LxGisViewChangedListener} to the canvas.<BR>
        Once added, the listeners observes all the modification made to the canvas content
        and view, such as zoom or scrolling.
        @param l    the LxGisViewChangeListener */
    public void addLxGisViewListener (LxGisViewChangedListener l) {
        _listeners.add(l);
    }

    /** Removes an {@link LxGisViewChangedListener LxGisViewChangedListener} to the canvas.<BR>
        @param l    the LxGisViewChangeListener */
    public void removeLxGisViewListener (LxGisViewChangedListener l) {
        _listeners.remove(l);
    }

    public void removeAllLxGisViewListeners () {
        _listeners.clear();
    }

    /** Informs the  {@link LxGisViewChangedListener LxGisViewChangedListeners} that the 
        canvas has changed.<BR>
        @param evt  an event describing the canvas modification; usually the zoom factor,
                        the ettings or some other canvas setting.*/
    public void fireLxGisViewChanged (LxGisViewChangedEvent evt) {
        for(Enumeration e = _listeners.elements(); e.hasMoreElements();) {
            LxGisViewChangedListener o =
                (LxGisViewChangedListener)e.nextElement();
            o.viewChanged (evt);
        }
    }

    /** Returns the the {@link LxGisData LxGisData} being displayed 
        @return the LxGisData object being displayed */
    public LxGisData     getData ()             { return _data; }

    /** Changes the the {@link LxGisData LxGisData} being displayed.<BR>
        When an LxGisData object is added to the canvas, its containing 
        {@link LayerInfo LayerInfo} information remain the same, but as the canvas will observes
        changes in the data
        @param data the LxGisData object to display
    */
    public void         setData (LxGisData data)   {
        if (getData() == data)
            return;

        if (_data != null)
            _data.removeDataListener (_dataListener);

        _data = data;

        if (_data != null)
            _data.addDataListener (_dataListener);

        //reinitialize the lInfo vector to reflect the object
	_linfo = new LayerInfoMap (this);
        // we assume the layer info should be initialized as default --> visible
        if (getData() != null && _linfo != null){
            for(int i=0;i<getData().getLayerCount();i++){
                if (_linfo.getLayerInfo (i) == null) {
                    // create a default LayerInfo if not yet existing
                    LayerInfo lInfo = new LayerInfo();
                    _linfo.putLayerInfo(i, lInfo);	    
                }
            }
        }

        fireLxGisViewChanged(new LxGisViewChangedEvent (this, LxGisViewChangedEvent.DATA_CHANGED));

        if (_data != null && _data.getLayerCount() > 0)
            fireLxGisViewChanged(new LxGisViewChangedEvent (this, LxGisViewChangedEvent.LAYER_ADDED));

    } // setData

    /** fits all the data in the canvas area */
    public void fitData () {
        fitData(getSizeOnScreen());
    }

    /** fits all the data in the area defined by a Dimension*/
    public void fitData (Dimension size) {
        LxGisWorldBounds bounds = getData().getBounds();

        double offsetX = bounds.getX();
        double offsetY = bounds.getY();
        double scaleX  = size.width/bounds.getWidth();  // scale for width
        double scaleY  = size.height/bounds.getHeight();// scale for height

        double scaleX1 = Math.abs (scaleX);
        double scaleY1 = Math.abs (scaleY);

        LxGisTransformation t = getTransformation();
        t.setWorldOffsetX (-offsetX);
        t.setWorldOffsetY (-offsetY);
        t.setTextScaleX  (Math.min (scaleX1, scaleY1)
                          * (scaleX > 0 ? 1 : -1));
        t.setTextScaleY  (Math.min (scaleX1, scaleY1)
                          * (scaleY > 0 ? 1 : -1));
        t.setScaleX      (Math.min (scaleX1, scaleY1)
                          * (scaleX > 0 ? 1 : -1));
        t.setScaleY      (Math.min (scaleX1, scaleY1)
                          * (scaleY > 0 ? 1 : -1));

    }

    /** Returns the visibility of a layer. This will simply query
        the LayerInfo object associated with the layer and return its
        isVisible() method result. 
        @param layer    the id/index of the layer
        @return whether the layer is visible or not 
    */
    public boolean getLayerVisibility (int layer) {
        LayerInfo lInfo = _linfo.getLayerInfo (layer);
        if (lInfo == null)
            return (_defaultLayerVisibility);
        return (lInfo.isVisible());
    }

    /** Returns whether a layer will be processed for drawing 
        taking into account all drawing conditions (scale/visibility) considering the scaling, etc... 
        @param layer    the id/index of the layer
        @return whether the layer should be drawn or not 
    */
    public boolean isLayerVisible (int layer) {
        LayerInfo lInfo = _linfo.getLayerInfo (layer);
        if (lInfo == null)
            return (_defaultLayerVisibility);
        double sc = getScale ();
        double minScaleVisible = lInfo.getMinScaleVisible();
        double maxScaleVisible = lInfo.getMaxScaleVisible();
        if (minScaleVisible != 0 && sc < minScaleVisible)
            return (false);
        if (maxScaleVisible != 0 && sc > maxScaleVisible)
            return (false);

        return (lInfo.isVisible());
    }

    /** Changes the the visibility of a layer.<BR>
        The method simply calls LayerInfo.setVisible(val) for this layer to 
        indicate whether to draw the layer.
        @param layer    the id/index of the layer
        @param v    the visible flag
    */
    public void setLayerVisible (int layer, boolean v) {
        LayerInfo lInfo = _linfo.getLayerInfo (layer);
        if (lInfo != null && v != lInfo.isVisible()) {
            lInfo.setVisible(v);
            fireLxGisViewChanged(new LxGisViewChangedEvent (this, LxGisViewChangedEvent.LAYER_VISIBILITY_CHANGED));
        }
    }

    /** Changes the vminimum scale necessary to make a layer visible.<BR>
        @param layer      the id/index of the layer
        @param minV   the visibility scale
    */
    public void setLayerMinScaleVisible (int layer, double minV) {
        LayerInfo lInfo = _linfo.getLayerInfo (layer);
        if (lInfo != null && lInfo.getMinScaleVisible () != minV) {
            lInfo.setMinScaleVisible(minV);
            fireLxGisViewChanged(new LxGisViewChangedEvent (this, LxGisViewChangedEvent.LAYER_VISIBILITY_CHANGED));
        }
    }

    /** Returns minimum scale necessary to make a layer visible.<BR>
        @param layer      the id/index of the layer
        @return the  minimum visibility scale
    */
    public double getLayerMinScaleVisible (int layer) {
        LayerInfo lInfo = _linfo.getLayerInfo (layer);
        if (lInfo != null)
            return (lInfo.getMinScaleVisible ());
        return 0;
    }

    /** Changes the vmaximum scale necessary to make a layer visible.<BR>
        @param layer      the id/index of the layer
        @param maxV   the visibility scale
    */
    public void setLayerMaxScaleVisible (int layer, double maxV) {
        LayerInfo lInfo = _linfo.getLayerInfo (layer);
        if (lInfo != null && lInfo.getMaxScaleVisible () != maxV) {
            lInfo.setMaxScaleVisible(maxV);
            fireLxGisViewChanged(new LxGisViewChangedEvent (this, LxGisViewChangedEvent.LAYER_VISIBILITY_CHANGED));
        }
    }

    /** Returns the maximum scale necessary to make a layer visible.<BR>
        @param layer      the id/index of the layer
        @return the  maximum visibility scale
    */
    public double getLayerMaxScaleVisible (int layer) {
        LayerInfo lInfo = _linfo.getLayerInfo (layer);
        if (lInfo != null)
            return (lInfo.getMaxScaleVisible ());
        return 0;
    }

    public Graphics getGisGraphics() {
        return (_currentGraphics);
    }

    /** the area covered by the current display operation 
        @return the covered area, as a WorldBounds 
    */
    public LxGisWorldBounds getRefreshBounds()  { return _currentRefreshBounds; }

    public Rectangle getRefreshRect()  { return _currentRefreshRect; }

    /** Returns the current trasnformation associated with the canvas 
        @return the transformation*/
    public LxGisTransformation getTransformation() { return _currentTransformation; }

    /** Changes the current trasnformation associated with the canvas 
        @param t a new transformation*/
    public void setTransformation (LxGisTransformation t) {
        if (t == _currentTransformation)
            return;
        _currentTransformation = t;
        fireLxGisViewChanged(new LxGisViewChangedEvent (this, LxGisViewChangedEvent.TRANSFORMATION_CHANGED));
    }

    /** Sets the scale used to the value  
        This method actually directly modifies  
        LayerGisTransformation.getScaleX() and the 
        LayerGisTransformation.getScaleY() values of the transformation used by the JGisView object, 
        using to the same value. It will correctly offset
        a negative value for one dimension if previously the dimension was 
        reversed.<BR>
        @param sc  the target scale for both dimensions
    */
    public void    setScale        (double sc) 
    {
        sc = Math.abs (sc);
        LxGisData data = getData();
        if (data == null) return;

        if (getScale() == sc) return;

        LxGisTransformation t = getTransformation();

        double scaleX = t.getScaleX();
        double scaleY = t.getScaleY();

        t.setScaleX (sc*(scaleX > 0 ? 1 : -1));
        t.setScaleY (sc*(scaleY > 0 ? 1 : -1));

        fireLxGisViewChanged(new LxGisViewChangedEvent (this, LxGisViewChangedEvent.TRANSFORMATION_CHANGED));
    }

    /**  Returns the scale used, taken from the X dimension 
         @return the zoom value*/
    public double  getScale        () {
        return Math.abs (getTransformation().getScaleX());
    }
    /** Paint the canvas with the content of the LxGisData object and
        using the current transformation. If the clear parameter 
        is true, the canvas will first be cleared using the background color.<BR>
        @param g        the graphics object on which to paint
        @param clear    whether to clear the area before displaying it.
     */
    public void paint (Graphics g, boolean clear) {
        _currentGraphics = g;
        if (getData() == null)
            return;

        _currentRefreshRect = g.getClipBounds();
        Rectangle cl = getRefreshRect();
        LxGisTransformation t = getTransformation();
        t.setScreenRect (cl.x, cl.y, cl.width, cl.height);
        try {
            _currentRefreshBounds = new LxGisWorldBounds.Double (t.getWorldX(),
                                                   t.getWorldY(),
                                                   t.getWorldWidth(),
                                                   t.getWorldHeight());
        } catch (Throwable e) {
            _currentRefreshBounds = new LxGisWorldBounds.Int (
                (int)t.getWorldX(),
                (int)t.getWorldY(),
                (int)t.getWorldWidth(),
                (int)t.getWorldHeight());
        }
        if (clear)
            g.clearRect (cl.x,
                         cl.y,
                         cl.width,
                         cl.height);
        getData().draw (this,(LxGisTilableWorldBounds)getRefreshBounds());
    }
    /** Paint the canvas with the content of the LxGisData object and
        using the current transformation. If the clear parameter 
        is true, the canvas will first be cleared using the background color.
        The drawing will be done in the gdrawOnto drawable, but while taking into 
        account the transformation parameters for the gclipWith clipping and rectangle drawing. 
        This allows the implementation to manage whever it wants it's own clipping method
        while allowing the transformation to be used and updated.<BR>
        @param gclipWith  base graphics to use to ensures coherency with the reast of the application
        @param gdrawOnto  actual canvas on which to print; the canvas must have the correct size.
        @param clear    whether to clear the area before displaying it.
     */
    public void paint (Graphics gclipWith, Graphics gdrawOnto, boolean clear){
        _currentGraphics = gdrawOnto;
            if (getData() == null)
                return;

            _currentRefreshRect = gclipWith.getClipBounds();
            Rectangle cl = getRefreshRect();
            LxGisTransformation t = getTransformation();
            t.setScreenRect (cl.x, cl.y, cl.width, cl.height);
            _currentRefreshBounds = new LxGisWorldBounds.Double (t.getWorldX(),
                                                   t.getWorldY(),
                                                   t.getWorldWidth(),
                                                   t.getWorldHeight());
            if (clear)
                gclipWith.clearRect (cl.x,
                             cl.y,
                             cl.width,
                             cl.height);

            if (_currentGraphics != null){
                getData().draw (this, (LxGisTilableWorldBounds)getRefreshBounds());
            }
    }

    /** Find the component taking into account the current clip and transformation, and the 
        selection distance.
        @param x    x screen coordinate
        @param y    y screen coordinate
        @return the LxGisComponent at (x,y)
     */
    public LxGisComponent findObject (int x, int y) {
        if (getData() == null)
            return null;
        LxGisComponent o = null;
        double best = 0;

        Rectangle cl = new Rectangle (x,y,0,0);
        LxGisTransformation t = getTransformation();
        t.setScreenRect (cl.x, cl.y, cl.width, cl.height);
        double selX = _selectionDistance / t.getScaleX();
        double selY = _selectionDistance / t.getScaleY();
        double sel = selX * selX + selY * selY;
        LxGisWorldBounds.Double bounds = new LxGisWorldBounds.Double (
                                                   t.getWorldX(),
                                                   t.getWorldY(),
                                                   t.getWorldWidth(),
                                                   t.getWorldHeight()
                                                   );
        // Searched around the click as far as the selection distance, so tiles next to it count.
        LxGisWorldBounds.Double reach = new LxGisWorldBounds.Double (bounds.getX() - selX, bounds.getY() - selY, 2 * selX, 2 * selY);
        for (int i=getData().getLayerCount()-1; i>=0; i--) {
            if (!isLayerVisible(i))
                continue;

            LxGisComponent o1 = getData().findObject (reach, i);
            if (o1 != null) {
                double f = o1.getDistance (bounds);
                if (o ==  null || f < best) {
                    best = f;
                    o = o1;
                }
                if (best <= sel)
                    return (o);
            }
        }
        return (o);
    }

    LxGisDataListener _dataListener = new LxGisDataListener () {
        public void dataChanged (LxGisDataEvent ev) {
            if (getData() != null && _linfo != null
                && ev != null && ev.getID() == LxGisDataEvent.LAYER_ADDED) {
                // a new layer was added
                for(int i=0;i<getData().getLayerCount();i++){
                    if (_linfo.getLayerInfo(i) == null) {
                        // creates a default LayerInfo if not yet existing
                        LayerInfo lInfo = new LayerInfo();
                        _linfo.putLayerInfo(i, lInfo);
                    }
                }
            }

            if (getData() != null && _linfo != null
                && ev != null && ev.getID() == LxGisDataEvent.LAYER_REMOVED) {
                // a layer was removed
                LayerInfoMap newLinfo = new LayerInfoMap (LxGisCanvas.this);
                for(int i=0;i<getData().getLayerCount();i++){
                    if (_linfo.getLayerInfo(i) != null){
                        newLinfo.putLayerInfo(i, _linfo.getLayerInfo(i));
                    }
                }
                _linfo = newLinfo;
            }

        }
    };

    boolean _doublebuffer = false;
    int _w = 10;
    int _h = 10;
    Image _bi;
    Graphics _gi;
    private final Image createImage () {
		return (createImage (_w,_h));
    }

    public boolean isDoubleBuffered () {
	return _doublebuffer;
    }
    public void setDoubleBuffered (boolean b) {
	_doublebuffer = b;
	if (_doublebuffer && isDisplayable()) { // otherwise paint makes the buffer
	    _bi = createImage ();
	    _gi = _bi.getGraphics ();
	} else {
	    _bi = null;
	    _gi = null;
	}
    }

    /** refresh the LxGisCanvas given the bounds in the coordinate space.
    *   This method finds the correct size of the area <I>on-screen</I> defined by 
    *   the <tt>bounds</tt> object, and repaints the canvas using this size adjusted 
    *   by an additional border (in screen pixels) given by <tt>pixborder</tt>.<BR>
    *    This is used usually after a modification made to the content 
    *     of the <I>LxGisData</I> object in the range of <tt>bounds</tt>.
    *   If the bounds object is null, the whole canvas is repainted instead, 
        as this means the whole data may have changed.
    */
    public void refresh (LxGisWorldBounds bounds, int pixborder) {
	if (bounds != null ){
    	    LxGisTransformation t = getTransformation();
	    t.setWorldBounds (bounds);
	    repaint (
		t.getScreenX()-pixborder,
		t.getScreenY()-pixborder,
		t.getScreenWidth() +2*pixborder,
		t.getScreenHeight()+2*pixborder);
	} else 
	    repaint ();
    }
    /** Refresh with a zero border */
    public void refresh (LxGisWorldBounds bounds){
        refresh (bounds, 0);
    }

    public void paint (Graphics g) {
		if (_doublebuffer) {
			Rectangle r2 = g.getClipBounds ();
			
			Dimension size = getSize();
			if (_bi == null || size.width > _w || size.height > _h) {
				_w = size.width;
				_h = size.height;
				if (_bi != null)
					_bi.flush ();
				_bi = createImage ();
				_gi = _bi.getGraphics ();
			}

			_gi.setColor (getBackground());
			int x = r2.x;
			int y = r2.y;
			int w = r2.width;
			int h = r2.height;

			_gi.fillRect (x,y,w,h);
			paint (g,_gi,false);

			Graphics gs = super.getGraphics ();
			gs.drawImage (_bi, x,y,x+w,y+h,x,y,x+w,y+h,Color.yellow,null);
			gs.dispose ();
		} else {
			paint (g, false);
		}
    }

    public Dimension getSizeOnScreen ()  {
	return (getSize ());
    }

    /** Changes the <I>physical</I> size of the view on the screen.<BR>
        This size does not depend on anything else that the available 
        available rectangle, such as zoom factor, transformation, <I>etc</I>...
    */
    public void setSizeOnScreen (Dimension s)       {
	setSize (s);
    }

    /** returns the ideally visible area in <I>screen</I> pixel units 
        This is usually the available rectangle of the container canvas,
        minus potential scrollbars.*/
    public Rectangle getVisibleRect () {
	Rectangle rect = null;
	Container p = getParent();
	if (p instanceof ScrollPane) {
	    ScrollPane sp = (ScrollPane)p;
	    Dimension size = sp.getViewportSize ();
	    Point pt = sp.getScrollPosition ();
	    rect = new Rectangle (pt.x, pt.y, size.width, size.height);
	} else {
	    rect = getBounds ();
	}
	return (rect);
    }


    /** Gets the distance used to determine objects when performing a 
		     * {@link #findObject(int, int) findObject}, in <I>screen pixel units</I>.
		     * The distance will be correctly converted into WorldBounds coordinates
		     * at the time of the call.
		     * @return the distance in screen pixel units
	*/
    public int getSelectionDistance()   {
        return (int)_selectionDistance;
    }

    /** Sets the distance used to determine objects when performing a 
	 * {@link #findObject(int, int) findObject}, in <I>screen pixel units</I>.
	 * The distance will be correctly converted into WorldBounds coordinates
	 * at the time of the call.
	 * @param sel the distance in screen pixel units
	 */
    public void setSelectionDistance(int sel){
        _selectionDistance = sel;
    }

    private transient int  _layerIndex = 0;
    private transient int  _groupIndex = 0;
    /* Sets the current layer to use */
    public void setCurrentLayer (int i){
    	_layerIndex = i;
	}
	
    /* Gets the current layer used */
    public int getCurrentLayer (){
    	return _layerIndex;
	}
	
    /* Sets the current group to use */
    public void setCurrentGroup (int i){
    	_groupIndex = i;
	}
	
    /* Gets the current group used */
    public int getCurrentGroup (){
    	return _groupIndex;
	}
}
