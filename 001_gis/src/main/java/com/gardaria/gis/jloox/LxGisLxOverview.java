package com.gardaria.gis.jloox;

import com.gardaria.gis.LxGisData;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.beans.LxDrawingMgr;
import com.gardaria.jloox.beans.LxViewBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;

import javax.swing.JViewport;
import javax.swing.Timer;

/** 
* A Java{tm} component to display an overview of another Java{tm} component.
* <P>Composant Java{tm} permettant de visualiser un aper&ccedil;u rapide
* d'un autre composant Java{tm}.
*
* <P>Just like the Java{tm} (Swing) components there is a 
* <A HREF="doc-files/uml.gif">specialized Java{tm} component</A>
* available according to the character of a <CODE>LooX element</CODE> or a
* <CODE>JLooX <A HREF="doc-files/uml2.gif">view Bean</A></CODE>.
* <P>Le composant JLooX{tm} s'utilise de la m&ecirc;me fa&ccedil;on
* que les composants Java{tm} (Swing). Il existe une version
* sp&eacute;cifique selon la nature d'un composant <CODE>LooX</CODE> 
* (ie d&eacute;riv&eacute; de la classe <CODE>LxElement</CODE>), 
* ou d'un <CODE><A HREF="doc-files/uml2.gif">composant JLooX</A></CODE> 
* (ie d&eacute;riv&eacute; de la classe <CODE>my_classBean</CODE>).
*
* <p>Example of use :<BR>
* <img src="doc-files/overview.dapl.gif">
* <P>Example d'utilisation :
* <BR><img src="doc-files/overview.lapl.gif">
*/ 
public final class LxGisLxOverview extends LxAbstractView
{
  /**
   * If the overview view will be scrolled when dragging the mouse.
   * <P>Si la vue principale doit &ecirc;tre bouge lors d'un mouvement de la souris.
   */
  public static int SCROLL_WHEN_DRAGGING = 1;

  /**
   * If the overview view will be scrolled when releasing the mouse.
   * <P>Si la vue principale doit &ecirc;tre bouge lors du rel&acirc;chement de la souris.
   */
  public static int SCROLL_WHEN_RELEASE = 2;


  /*
   * Local variables.
   * <P>Variables locales.
   */  
 
  LxAbstractView        _view  = null;
  final LxGraph         overviewGraph = new LxGraph();
  final LxRectangle     panner = new LxRectangle(overviewGraph,new Rectangle2D.Double(0,0,10,10));

  Timer _timerPanner;
  Timer _timerImage;
  double _width = 0;
  double _height = 0;
  boolean _dontUpdatePanner = false;
  boolean _forcePosition = false;
  boolean _autoFitView = false;

  Image _image = null;
  Image _offScreenImage = null;
  
  int _scrollingPolicy = 
    LxGisLxOverview.SCROLL_WHEN_DRAGGING +
    LxGisLxOverview.SCROLL_WHEN_RELEASE;

  int _timerImageDelay = 0;

  /**
   * Creates a new default Overview.
   * <P>Cr&eacute;e une nouvel aper&ccedil;u.
   */
  private static boolean _JLooxGisOKTestDone = false;
  public LxGisLxOverview()
  {
    super();

    if(!_JLooxGisOKTestDone) {
      _JLooxGisOKTestDone = true;
      LxGisData test = new LxGisData();
      String jloox_testGis = null;
    }
    // set size of the Overview 
    setPreferredSize(new Dimension(100,100));

    // initialize the graph
    panner.setOpaque(true);
    setGraph(overviewGraph);
    setEditMode(EDITOR_MODE);
    setDragMode(DND_NO_MODES);
    setDropMode(DND_NO_MODES);
    // keep only the side handles of the panner
    panner.removeHandle(panner.getHandle(8));
    panner.removeHandle(panner.getHandle(6));
    panner.removeHandle(panner.getHandle(4));
    panner.removeHandle(panner.getHandle(2));
    panner.setLineThickness(2.0f);
    panner.setLineColor(Color.black);
    setZoomLines(false);
    lassoSetDisplayed(false);

    // informs when to move
    this.addMouseMotionListener(new MouseMotionAdapter()
      {
        public void mouseDragged(MouseEvent e)
        {
          if(_forcePosition){
            panner.setCenterX(e.getX()/getZoomFactor());
            panner.setCenterY(e.getY()/getZoomFactor());
          }
          if((_scrollingPolicy&SCROLL_WHEN_DRAGGING)!=0){
            updateView();
          }
        }
      });

    this.addMouseListener(new MouseAdapter()
        {
          public void mousePressed(MouseEvent evt)
          {
            if ((getLxComponentAt(evt.getX(),evt.getY())!=null ||
                getHandleAt(evt.getX(),evt.getY())!=null) && 
                evt.getModifiers()==MouseEvent.BUTTON1_MASK){
              // left click on the panner or one of its handles: handled by the graph
            }
            else {
              // click somewhere on the overview
              panner.setCenterX(evt.getX()/getZoomFactor());
              panner.setCenterY(evt.getY()/getZoomFactor());
              panner.setSelected(true);
              _forcePosition = true;
            }

            _dontUpdatePanner = true;
          }

          public void mouseReleased(MouseEvent evt)
          {
            if((_scrollingPolicy&SCROLL_WHEN_RELEASE)!=0){
              updateViewAndZoom();
            }
            _dontUpdatePanner = false;
            _forcePosition = false;
          }
        });
    // set up timers
    _timerPanner = new Timer(300,new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // dynamic fitView
          if(_autoFitView){
            fitView();
          }
          
          updateImage(false);
          updatePanner();
        }
      });
    _timerPanner.setRepeats(true);
    _timerPanner.start();

    _timerImage = new Timer(_timerImageDelay,new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          updateImage(true);
        }
      });
    _timerImage.setRepeats(true);
  }
  
  /**
   * Defines the timer delay.
   * <P>D&eacute;finit le d&eacute;lai d'attente du timer.
   * @param delay
   *      Delay in ms.
   *      <P>Taille du d&eacute;lai en ms.
   */
  public void setTimerImageDelay(int delay)
  {
    if(_timerImage != null){
      _timerImageDelay = delay;
      _timerImage.stop();
      _timerImage.setInitialDelay(_timerImageDelay);
      _timerImage.setDelay(_timerImageDelay);
      _timerImage.setRepeats(true);

      if (delay>0)
        _timerImage.start();
    }
  }
  
  /**
   * Returns the timer delay.
   * <P>Renvoie le d&eacute;lai d'attente du timer.
   * @return 
   *      Delay in ms.
   *      <P>le d&eacute;lai en ms.
   */
  public int getTimerImageDelay()
  {
    return _timerImageDelay;
  }

  /**
   * Starts the timers again when the overview is shown anew.
   */
  public void addNotify()
  {
    super.addNotify();
    _timerPanner.start();
    if(_timerImageDelay>0)
      _timerImage.start();
  }

  /**
   * Stops the timers when the overview is taken off the screen, so they no longer hold it.
   */
  public void removeNotify()
  {
    _timerPanner.stop();
    _timerImage.stop();
    super.removeNotify();
  }

  /**
   * This function associates a LooX view to this Overview.
   * <BR>The view is zoomed according to the size of the Overview.
   * <P>Associe une vue LooX &agrave cet aper&ccedil;u.
   * <BR>Le zoom de la vue est par default adapt&eacute; &agrave la taille
   * de l'aper&ccedil;u.
   * @param view
   *      The view to associate to this Overview.
   *      <P>La vue &agrave associer &agrave cet aper&ccedil;u.
   */
  public void setView(LxAbstractView view)
  {
    if(_view!=view)
    {
      _view = view;

      // bad zoom before calculating the good one
      setZoomFactor(0.125,false);

      if(_autoFitView){
        fitView();
      }
      else{
        double z = getPreferredSize().getWidth()/_view.getPreferredSize().getWidth();
        setZoomFactor(z,false);
      }
    }
  }

  public void setView(LxGisLxView view)
  { setView((LxAbstractView)view); }
  public void setView(LxViewBean view)
  { setView((LxAbstractView)view); }
  public void setView(LxDrawingMgr view)
  { setView((LxAbstractView)view); }

  /**
   * This function adapts the Overview according to the associated view.
   * <P>Adapte l'aper&ccedil;u &agrave la vue associ&eacute;e.
   */
  public void fitView()
  {
    if(_view != null){
      // all values in zome 1/1
      double v = _view.getZoomFactor();
      double w = this.getSize().getWidth();
      double h = this.getSize().getHeight();

      if(w<=0)w = this.getPreferredSize().getWidth();
      if(h<=0)h = this.getPreferredSize().getHeight();
      if(w<=0)w = 100;
      if(h<=0)h = 100;

      double zW = w*v/_view.getPreferredSize().getWidth();
      double zH = h*v/_view.getPreferredSize().getHeight();

      // recalculate zoom on minimum ratio of vertical and horizontal zoom
      double z = Math.min(zW,zH);

      if(Math.abs(1-(z/this.getZoomFactor())) > 0.001){
        // zoom factor is not the same...
        setZoomFactor(z,false);

        // recalculate the image data
        updateImage(true);
      }
      else{
        setZoomFactor(z,false);
      }
    }
  }
  
  /**
   * Defines whether the overview is fitted to the associated view on each timer tick.
   * @param v
   *    True to fit the overview automatically.
   */
  public void setAutoFitView(boolean v)
  {
    _autoFitView = v;
  }
  
  /**
   * Returns whether the overview is fitted automatically to the associated view.
   * @return 
   *      The value set by {@link #setAutoFitView}.
   */
  public boolean isAutoFitView()
  { return _autoFitView; }
  
  /**
   * Returns the view associated to this Overview.
   * @return The associated view.
   */
  public LxAbstractView getView()
  {
    return _view;
  }

  /**
   * Paints the component.
   */
  public void paintComponent(Graphics g)
  {
    panner.setSelected(true);
    if(_image != null)
      g.drawImage(_image,0,0,null);
    super.paintComponent(g);
  }
  
  /**
  * Produces a background of this view.
  * <br>Nothing is painted when the overview image is available.
  */
  public void paintBackground(Graphics2D g2d)
  {
    if(_image != null)
      return;
    super.paintBackground(g2d);
  }

  /**
   * Allows to update the cursor.
   * <BR>It is called automatically by the timer which is set during 
   * the instantiation.
   */
  public void updatePanner(){
    if(getView() == null)
      return;

    if(_dontUpdatePanner)
      return;

    Rectangle vRect = getView().getVisibleRect();

    double f = _view.getZoomFactor();

    int x = (int)(vRect.getX()/f);
    int y = (int)(vRect.getY()/f);
    int w = (int)(vRect.getWidth()/f);
    int h = (int)(vRect.getHeight()/f);

    panner.setBounds(x,y,w,h);

    _width = w;
    _height = h;
  }

  /**
   * Updates the view according to the location of the mouse cursor.
   * <P>Met à jour la vue selon l'&eacute;mplacement du curseur de souris.
   */
  public void updateView(){
    if(getView() == null)
      return;

    double f = _view.getZoomFactor();

    int x = (int)(f*panner.getX());
    int y = (int)(f*panner.getY());

    // left corner limit
    if(x<0)x=0;
    if(y<0)y=0;

    int w = (int)(f*panner.getWidth());
    int h = (int)(f*panner.getHeight());

    // right corner limit
    if((x+w) > _view.getSize().getWidth()){ // too much right
      x = (int)(_view.getSize().getWidth()-w);

      if(x<0)
        x = 0;
    }
    if((y+h) > _view.getSize().getHeight()){ // too much down
      y = (int)(_view.getSize().getHeight()-h);

      if(y<0)
        y = 0;
    }

    if(_view.getParent() instanceof javax.swing.JViewport)
      ((javax.swing.JViewport)_view.getParent()).setViewPosition(new Point(x,y));
    else
      _view.setLocation(-x,-y);
  }

  /**
   * Updates the view and the zoom factor according to cursor moves of the mouse.
   * <P>Met &agrave; jour la vue ainsi que son facteur de zoom selon les
   * d&eacute;placements de la souris dans l'aper&ccedil;u.
   */
  public void updateViewAndZoom()
  {
    if(getView() == null)
      return;

    // change real zoom factor (kept until the panner update has stored a width)
    double horiz = this._width > 0 ? this._width/panner.getWidth() : 1;

    _view.setZoomFactor(_view.getZoomFactor()*horiz);
    _width = panner.getWidth();
    _height = panner.getHeight();

    double z = _view.getZoomFactor();
    int x = (int)(z*panner.getX()+0.5);
    int y = (int)(z*panner.getY()+0.5);

    // left corner limit
    if(x<0)x=0;
    if(y<0)y=0;

    int ww = (int)(z*panner.getWidth());
    int hh = (int)(z*panner.getHeight());

    // right corner limit
    if((x+ww) > _view.getSize().getWidth()){ // too much right
      x = (int)(_view.getSize().getWidth()-ww);
      if(x<0)
        x = 0;

      panner.setX((_view.getSize().getWidth()-ww)/z);
    }
    // bottom limit
    if((y+hh) > _view.getSize().getHeight()){ // too much down
      y = (int)(_view.getSize().getHeight()-hh);
      if(y<0)
        y = 0;

      panner.setY((_view.getSize().getHeight()-hh)/z);
    }

    if(_view.getParent() instanceof JViewport)
    {
      JViewport vv = (JViewport)(_view.getParent());
      try{ vv.setScrollMode(JViewport.SIMPLE_SCROLL_MODE); }catch(Throwable t){}
      vv.setViewPosition(new Point(x,y));
      try{ vv.setScrollMode(JViewport.BLIT_SCROLL_MODE); }catch(Throwable t){}
      if(horiz!=1)
        _view.repaint();
    }
    else
        _view.setLocation(-x,-y);
  }

  /**
   * Allows to view the real size of the scheme in the overview (double bufferization).
   * @param force
   *    Forces to update the view with a boolean true.
   */
  public void updateImage(boolean force)
  {
    if (_view==null) return;

    Image image = null;
    Dimension d = this.getSize();
    int w = (int)d.getWidth();
    int h = (int)d.getHeight();

    updateColors();

    if(w==0 || h==0)
      return;

    if(!force){
      if(_offScreenImage != null){
        if(_offScreenImage.getHeight(null) >= h){
          if(_offScreenImage.getWidth(null) >= w){
            return;
          }
        }
      }
    }

    _offScreenImage = _view.createImage(w,h);
    image = _view.createImage(w,h);

    if (_offScreenImage == null)
      return;
    Graphics2D offScreenGraphics = (Graphics2D)_offScreenImage.getGraphics();
    offScreenGraphics.clipRect(0,0,w,h);
    offScreenGraphics.scale(getZoomFactor()/_view.getZoomFactor(),getZoomFactor()/_view.getZoomFactor());

    if (_view instanceof LxGisLxView)
      ((LxGisLxView)_view).paintOverview(offScreenGraphics,this.getZoomFactor());
    else
      _view.paintComponent(offScreenGraphics);
    offScreenGraphics.dispose();

    Graphics2D imageGraphics = (Graphics2D)image.getGraphics();
    imageGraphics.drawImage(_offScreenImage,0,0,null);
    imageGraphics.dispose();

    _image = image;

    this.repaint();
  }
  /**
   * Adapts colors of the backgrounds and of the frame of the overview and its 
   * view by default with <CODE>Color.black</CODE> for the frame.
   * <P>Adapte les couleurs de fond de l'aper&ccedil;u et sa vue 
   * par d&eacute;faut ainsi que la bordure de la vue de l'aper&ccedil;u avec du paramètrage
   * par d&eacute;faut <CODE>Color.black</CODE>
   */  
  void updateColors()
  {
    Color background = _view.getBackground();
    int darkLimit = 150;
    int r = background.getRed();
    int g = background.getGreen();
    int b = background.getBlue();

    // adjust the lightness of your pannel with a black color or a white color
    if((r<darkLimit && g<darkLimit && b<darkLimit) ||(r+g+b)<(3*darkLimit))  // comparison of the equalities.
      panner.setLineColor(Color.white);   // here case of the black background
    else
      panner.setLineColor(Color.black);  // here case of the light, and very light background
    
    this.setBackground(_view.getBackground());
  }
  
  /**
   * Initialization of the system of choice of the way of scrolling view.
   * <P>Initialisation du syst&egrave;me de choix de la fa&ccedil;on de défilement
   * de la vue.
   */
  public void setScrollingPolicy(int mode)
  {
    this._scrollingPolicy = mode;
  }
  
  /**
   * Return the scrolling policy choice.
   * <P>Renvoie le choix de la politique de défilement.
   */
  public int getScrollingPolicy()
  {
    return this._scrollingPolicy;
  }
}
