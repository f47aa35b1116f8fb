package com.gardaria.gis;

import java.util.Enumeration;
import java.util.Vector;

/** Class that finds the corresponding pixels coordinates from world coordinates given 
  * a zoom factor.  The orginal world point is is made of 2 offsets (world offset and 
  * screen offset) and a zoom factor.  To be able to evaluate these values the following 
  * samples are given : a --&gt;A, b --&gt;B, c --&gt;C. world offset is a vector that 
  * applies to a as soon as we are in the world. screen offset is a vector that applies 
  * to A when we are already on the screen. Finally the zoom factor (fx, fy) 
  * must be applied in the transformation process. The transformation we want is
  * <pre>
  *    (((a + b)* fx) + B) = C
  *    (((a + b)* fy) + B) = C
  * </pre>
  * By reversing it we get formulas to transform any Screen point (or coordinates) back to
  * World coordinates.
  */
public class LxGisTransformation {
  /** Current screen X position (origin of the A point).
  *
  */
  double _sx=0;

  /** Current screen Y position (origin of the A point).
  *
  */
  double _sy=0;


  /** Current screen width to use.
  *
  */
  double _sw=0;

  /** Current screen height to use.
  *
  */
  double _sh=0;

  /** Current screen X offset (Transformation B).
  *
  */
  double _dsx=0;

  /** Current screen Y offset (Transformation B).
  *
  */
  double _dsy=0;

  /** Text scale X factor (how much you should multiply size of fonts to get screen size).
  *
  */
	double _trx=0;
  
  /** Text scale Y factor (how much you should multiply size of fonts to get screen size).
  *
  */
  double _try=0;

  /** World X position (origin of the a point).
  *
  */
  double _wx=0;

  /** World Y position (origin of the a point).
  *
  */
  double _wy=0;

  /** World height.
  *
  */
  double _wh=0;

  /** World width.
  *
  */
  double _ww=0;

  /** Current World X offset (Transformation b).
  *
  */
  double _dwx=0;

  /** Current World Y offset (Transformation b).
  *
  */
  double _dwy=0;

  /** Current World X scale (Transformation for C).
  *
  */
  double _fx=1;

  /** Current World Y scale (Transformation for C).
  *
  */
  double _fy=1;

	
  Vector _listeners = new Vector();
  double _centerX = 0;
  double _centerY = 0;
  double _angle = 0;

  
  /** Creates LxGisTransformation with the given scale (1 if not positive).
  *
  */
  public LxGisTransformation(double scale,double scale0,double scale1){
  	// A non-positive scale becomes 1 so the inverse formulas, which divide by the scale, start out
  	// valid. setScaleX and setScaleY do not check their argument.
  	if(scale <= 0)
  		scale = 1d;
    _fx=scale;
    _fy=scale;
	}

  /** Gets the current world X offset (Transformation b).
  *
  */
  public double getWorldOffsetX(){
    return _dwx;
	}

  /** Sets the current world X offset (Transformation b).
  *
  */
  public void setWorldOffsetX(double x){
  	// Listeners are notified only on a real change; setting the current value fires nothing.
  	if(_dwx == x) return;
    _dwx=x;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.OFFSET_CHANGED));
  }


  /** Gets the current world Y offset (Transformation b).
  *
  */
  public double getWorldOffsetY(){
    return _dwy;
	}

  /** Sets the current world Y offset (Transformation b).
  *
  */
  public void setWorldOffsetY(double y){
  	if(_dwy == y) 
  		return;
    _dwy=y;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.OFFSET_CHANGED));
  }

  /** Gets the current screen X offset (Transformation B).
  *
  */
  public int getScreenOffsetX(){
    // The cast truncates toward zero (-2.7 gives -2), unlike getScreenX, which rounds.
    return (int) _dsx;
	}

  /** Gets the current screen X offset (Transformation B).
  *
  */
  public double getDoubleScreenOffsetX(){
    return _dsx;
	}

  
  
  /** Sets the current screen X offset (Transformation B).
  *
  */
  public void setScreenOffsetX(int x){
  	// The int is compared and stored as a double. A fraction left by setDoubleScreenOffsetX
  	// therefore always counts as a change here.
  	if(_dsx == x) 
  		return;
    _dsx=x;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.OFFSET_CHANGED));
  }

 /** Sets the current screen X offset (Transformation B).
  *
  */
  public void setDoubleScreenOffsetX(double x){
  	if(_dsx == x) 
  		return;
    _dsx=x;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.OFFSET_CHANGED));
  }
  

  /** Gets the current screen Y offset (Transformation B).
  *
  */
  public int getScreenOffsetY(){
    return (int) _dsy;
	}
  /** Gets the current screen Y offset (Transformation B).
  *
  */
  public double getDoubleScreenOffsetY(){
    return _dsy;
	}
  

  /** Sets the current screen Y offset (Transformation B).
  *
  */
  public void setScreenOffsetY(int y){
  	if(_dsy == y) 
  		return;
    _dsy=y;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.OFFSET_CHANGED));
  }

  /** Sets the current screen Y offset (Transformation B).
  *
  */
  public void setDoubleScreenOffsetY(double y){
  	if(_dsy == y) 
  		return;
    _dsy=y;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.OFFSET_CHANGED));
  }
  

  /** Gets the current scale factor for x.
  *
  */
  public double getScaleX(){
    return _fx;
  }

  /** Sets the current scale factor for x.
  *
  */
  public void setScaleX(double scaleX){
  	if(_fx == scaleX)
  		return;
    _fx=scaleX;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.SCALE_CHANGED));
  }


  /**gets the local X text scale
     */
  public double getTextScaleX(){
    return _trx;
  }


  /**sets the local X text scale
     */
  public void setTextScaleX(double scaleTextX){
    // Text scales and setRotation fire no event.
    _trx  = scaleTextX ;
  }

  /**gets the local Y text scale
     */
  public double getTextScaleY(){
    return _try;
  }

  /**sets the local Y text scale
     */
  public void setTextScaleY(double scaleTextY){
    _try  = scaleTextY ;
  }  
  
  /** Gets the current scale factor for y.
  *
  */
  public double getScaleY(){
    return _fy;
  }

  /** Sets the current scale factor for y.
  *
  */
  public void setScaleY(double scaleY){
  	if(_fy == scaleY)
  		return;
    _fy=scaleY;
    fireLxGisTransformationListener(new LxGisTransformationEvent(this,LxGisTransformationEvent.SCALE_CHANGED));
  }

  /** Sets the rotation point using both the angle and the rotation point in Screen coordinates.
  *
  */
  public void setRotation(int centerX, int centerY, double angle){
    _centerX=centerX;
    _centerY=centerY;
    _angle=angle;
  }



  /** Sets the world point and computes the associated
  * screen point. No GisComponent forward is computed.
  *
  */
  public void setWorldPoint(double x, double y){
    _wx=x;
    _wy=y;
    // screen = (world + world offset) * scale + screen offset. With _dwx 10, _fx 2 and _dsx 5,
    // world x 3 maps to 31. No event fires.
    _sx=(x + _dwx) * _fx + _dsx;
    _sy=(y + _dwy) * _fy + _dsy;
  }

  /** Sets the world point and computes the associated
  * screen point.
  *
  */
  public void setIntWorldPoint(int x, int y){
    _wx=x;
    _wy=y;
    _sx=(x + _dwx) * _fx + _dsx;
    _sy=(y + _dwy) * _fy + _dsy;
  }



  /** Sets the world bounds. No GisComponent forward is
  * computed.
  *
  */
  public void setWorldBounds(LxGisWorldBounds w){
    _wx=w.getX();
    _wy=w.getY();
    _ww=w.getWidth();
    _wh=w.getHeight();
    _sx=(_wx + _dwx) * _fx + _dsx;
    _sy=(_wy + _dwy) * _fy + _dsy;
    _sw=_ww * _fx;
    _sh=_wh * _fy;
    // A negative scale, such as a flipped y axis, gives a negative size. The size is made positive
    // and the origin moved so that _sx,_sy stay the top-left corner. For example, with _wy 0, _wh
    // 100, _fy -1 and _dsy 500, _sy 500 and _sh -100 become 400 and 100.
    if(_sh<0){
      _sh=-_sh;
      _sy-=_sh;
    }
    if(_sw<0){
      _sw=-_sw;
      _sx-=_sw;
    }
  }

  /** Gets the current screen X.
  *
  * @see java.awt.Graphics
  */
  public int getScreenX(){
    // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
    return (int)Math.round(_sx);
  }

  /** Gets the current screen Y.
  *
  * @see java.awt.Graphics
  */
  public int getScreenY(){
    return (int)Math.round(_sy);
  }

  /** Gets the current screen X.
  *
  * @see java.awt.Graphics
  */
  public double getDoubleScreenX(){
    return _sx;
  }

  /** Gets the current screen Y.
  *
  * @see java.awt.Graphics
  */
  public double getDoubleScreenY(){
    return _sy;
  }



  /** Gets the current screen height.
  *
  * @see java.awt.Graphics
  */
  public int getScreenHeight(){
    return (int)Math.round(_sh);
  }

  /** Gets the current screen width.
  *
  * @see java.awt.Graphics
  */
  public int getScreenWidth(){
    return (int)Math.round(_sw);
  }

  /** Gets the current screen height.
  *
  */
  public double getDoubleScreenHeight(){
    return _sh;
  }

  /** Gets the current screen width.
  *
  */
  public double getDoubleScreenWidth(){
    return _sw;
  }


  /** Sets the current screen point and computes the associated
  * world point. No GisComponent forward is computed.
  *
  */
  public void setScreenPoint(double x, double y){
    _sx=x;
    _sy=y;
    // This inverts setWorldPoint: screen x 31 with the values above gives (31-5)/2-10 = 3. A zero
    // scale yields infinities or NaN.
    _wx=(_sx-_dsx)/_fx - _dwx;
    _wy=(_sy-_dsy)/_fy - _dwy;
  }

  /** Sets the current screen rectangle and computes the
  * associated world point and world width, world height.
  * No GisComponent forward is computed.
  *
  */
  public void setScreenRect(double x, double y, double w, double h){
    _sx=x;
    _sy=y;
    _sw=w;
    _sh=h;
    _wx=(_sx-_dsx)/_fx - _dwx;
    _wy=(_sy-_dsy)/_fy - _dwy;
    // There is no sign correction here: with a negative scale the world width or height comes out
    // negative.
    _ww=_sw/_fx;
    _wh=_sh/_fy;
  }

  /** Gets the current world point x.
  *
  */
  public double getWorldX(){
    return _wx;
  }

  /** Gets the current world point y.
  *
  */
  public double getWorldY(){
    return _wy;
  }

  /** Gets the current world width.
  *
  */
  public double getWorldWidth(){
    return _ww;
  }

  /** Gets the current world height.
  *
  */
  public double getWorldHeight(){
    return _wh;
  }




  /** Add a LxGisTransformationListener.
  *
  * @see LxGisTransformationEvent
  * @see LxGisTransformationListener
  */
  public void addLxGisTransformationListener(LxGisTransformationListener l){
    // Vector allows duplicates, so a listener added twice is notified twice; remove drops only the
    // first occurrence.
    _listeners.add(l);
  }

  /** Remove a LxGisTransformationListener.
  *
  * @see LxGisTransformationEvent
  * @see LxGisTransformationListener
  */
  public void removeLxGisTransformationListener(LxGisTransformationListener l){
    _listeners.remove(l);
  }


  /** Remove all LxGisTransformationListeners.
  *
  * @see LxGisTransformationEvent
  * @see LxGisTransformationListener
  */
  public void removeAllLxGisTransformationListeners(){
    _listeners.clear();
  }

  /** Fire the LxGisTransformation event to all LxGisTransformationListeners.
  *
  * @see LxGisTransformationEvent
  * @see LxGisTransformationListener
  */
  void fireLxGisTransformationListener(LxGisTransformationEvent e){
    // Listeners run in registration order, on the thread that changed the transformation.
    Enumeration sli = _listeners.elements();
    while(sli.hasMoreElements()){
      LxGisTransformationListener l = (LxGisTransformationListener)sli.nextElement();
      l.transformationChanged(e);
    }
  }

}
