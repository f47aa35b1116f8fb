package com.gardaria.gis;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** LxGisView defines the LxGisView interface.
  * <br>
  * Each class that implements the "LxGisView" interface is able to catch the "Graphics" 
  * handles to display information on. To this the "LxGisView" class defines
  * the methods which must be implemented.
  * In particular, a user may want to refresh all the different layers of a Map, 
  * separatly refresh the cursor,
  * reuse a Graphics object for different purposes such as refreshing, printing.
  * 
  *@see com.gardaria.gis.LxGisComponent
  *@see com.gardaria.gis.LxGisDrawable
  *@see com.gardaria.gis.LxGisData
  *@see com.gardaria.gis.LxGisEdit
  *@see com.gardaria.gis.LxGisEditLayer
  *@see com.gardaria.gis.LxGisLayer
  *@see com.gardaria.gis.LxGisViewPartner
  *@see com.gardaria.gis.LxGisViewCanvas
  */
public interface LxGisView{
	/** Returns whether the given layer is visible in the view.
	*/
	public boolean isLayerVisible(int layer);
	
	/** Returns the real used graphics.
  * <br>
  * This method must be used to draw only using the method with integer
  * coordinates.
  * <br> 
  * Use this method everywhere you want to draw, <b>except</b> in the paint method (or
  * any function called by it).  Methods that use this method are : <b>drawLxGisPoint</b>,
  * <b>drawLxGisPath</b>, <b>fillLxGisPath</b> to fit with drawing using polygons, <b>displayLabel</b>
  *
  *@see com.gardaria.gis.LxGisComponent#LxGisComponent
  *@see com.gardaria.gis.LxGisComponent#paint
  *@see com.gardaria.gis.LxGisComponent#drawLxGisPoint		
  *@see com.gardaria.gis.LxGisComponent#drawLxGisPath
  *@see com.gardaria.gis.LxGisComponent#fillLxGisPath
  *@see com.gardaria.gis.LxGisComponent#displayLabel	
  */ 
	public Graphics getGisGraphics();
	
  /**
    * Returns LxGisTransformation class of the LxGisView
    */
	public LxGisTransformation getTransformation();

  /** Sets the LxGisTransformation class for the LxGisView.
    * This is useful to replace the default LxGisTransformation
    *
    */
	public void setTransformation(LxGisTransformation tr);


  /** Returns the world bounds for the Refresh 
    * of the view.
    * 
    * <br>
    * This is really useful to fasten the program when what only 
    * a small part of data is displayed.  If refresh is set to null, LxGisView 
    * will automatically prepare a refresh method for the whole data 
    *
   */
	public LxGisWorldBounds getRefreshBounds();
  
	/**
	 * Screen rectangle being repainted, in the same coordinates as displayImage's x and y.
	 * LxGisTileMapManager.displayImage accepts null and then keeps a zero-size clip.
	 */
	public Rectangle getRefreshRect();
	
	/** Returns the Rectangle to fit the actual visible area.
  * <br>
  * Dimensions will depend on the device.
  *
  *@see com.gardaria.gis.LxGisDrawable#draw
  */
	public Rectangle  getVisibleRect();

  /** Refresh the view : this will cause
  * the entire data of the view to be redrawn.
  *
  */
	public void refresh(LxGisWorldBounds refresh);

  /** Refresh the view : this will cause
  * the entire data of the view to be redrawn.
  *
  */
	public void refresh(LxGisWorldBounds refresh, int layer);

  /** Sets the data displayed inside the view.
  *<br>
  *You can retrieve it later using the getData method.
  *<br>
  *This method is only called by LxGisViewPartner to set the data of the view after it has been added to
  *the LxGisViewPartner.
  *<br>
  *When you add a view into a LxGisViewPartner, the method setData
  *is called by the LxGisViewPartner by the same LxGisData stored inside LxGisViewPartner.
  *
  */
  	public void setData(LxGisData data);
   

  /** Retrieves the LxGisData associated with the 
  * LxGisView. This LxGisData contains informations on how to display data.
  *
  * <br>
  * Each <b>LxGisView</b> is attached to a LxGisData object, which
  * contains the information on how to draw the data.
  * <br>
  * Most of the methods you need to draw something on the 
  * <code>LxGisDataView</code> are indeed implemented by the 
  * <code>LxGisData</code>
  */

	public LxGisData getData();


	public FontMetrics getFontMetrics(Font f);

   	
	public void fireLxGisViewChanged(LxGisViewChangedEvent evt);
	
	
	public Dimension getSizeOnScreen();

	public void setSizeOnScreen(Dimension type);

	public void setCurrentLayer(int layer);

	/**
	 * -1 means no current layer is set; displayImage then draws tiles without calling
	 * isLayerVisible.
	 */
	public int getCurrentLayer();

	public void setCurrentGroup(int layer);

	public int getCurrentGroup();


}
