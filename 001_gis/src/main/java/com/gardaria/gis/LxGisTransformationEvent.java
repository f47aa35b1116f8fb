package com.gardaria.gis;

import java.awt.AWTEvent;

/** LxGisTransformationEvent. <br>
  * LxGisTransformation based events.
  * <br>
  * An LxGisTransformationEvent is created by an LxGisTransformation.
  * It describes the change in magnification or offsets performed by the transformation
  * (setScale... method or setOffset... method)
  * <br>
  *
  * The different types of events are defined as static constants.
  *
  *
  * @see com.gardaria.gis.LxGisView
  */
public class LxGisTransformationEvent extends AWTEvent {
	/** Magnification changed event */
	public static final int SCALE_CHANGED = 0;
	/** Offsets changed event */
	public static final int OFFSET_CHANGED = 1;

  /**
    * Creates a new LxGisTransformationEvent.
    * @param transformation Subject of the event
    * @param id Identifies event type
    */
	public LxGisTransformationEvent(LxGisTransformation transformation, int id){
		// The transformation becomes getSource(), and the type, SCALE_CHANGED or OFFSET_CHANGED,
		// is read back with getID().
		super(transformation, id);
	}
}
