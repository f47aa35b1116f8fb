package com.gardaria.gis;

/** Interface for receiving LxGisTransformationEvent.
* The single transformationChanged method is called whenever a
* LxGisTransformationEvent is fired.  */
public interface LxGisTransformationListener{
  /**Receives the LxGisTransformationEvent that is fired by the
    * LxGisTransformation.  */

  void transformationChanged(LxGisTransformationEvent e);
}
