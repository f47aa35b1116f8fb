package com.gardaria.gis;

/** An <I>LxGisComponent</I> is something that can be drawn, and only this. For 
    example, a Point is, among other things, something that can be drawn. 
    <P>
    An <I>LxGisComponent</I> is usually contained inside an {@link LxGisGroup LxGisGroup} 
    and inserted in a {@link LxGisData LxGisData} layer
 */
public interface LxGisComponent extends LxGisSerializable {
    /** Returns the component bounds 
        @return the bounds, as a WorldBounds
    */
    public LxGisWorldBounds  getBounds();

    /** Draw the component, using the given view (using the graphics
        from the view should be done through LxGisView.getGisGraphics())
        @param l     the view using which to draw the component
     */
    public void draw (LxGisView l);

    public Object clone () throws CloneNotSupportedException;

    /** Returns a unique object identifying an LxGisComponent. This is used
        as a reference in functions such as
        {@link LxGisData#find find} or {@link LxGisGroup#getMember getMember} 
        where the returned elements are usually <I>clones</I> of those actually 
        stored in the {@link LxGisData LxGisData} but 
        still have the same ID. For this reason, using 
        {@link Object#equals equals} will not help compare them, as clones
        may not <I>exactly</I> match. only the ID will be equal.
        @return the ID for this component.
        @see #setID
    */
    public Object getID ();

    /** Sets the unique ID as an object identifying an LxGisComponent. This 
        can be used to attach information to the object.
        the returned elements are usually <I>clones</I> of those actually stored in the {@link LxGisData LxGisData}.
        @param o ID associated with the powner
        @see #getID
    */
    public void setID (Object o);

    /** the status of an LxGisComponent; this field
        is not used internaly by <I>LxGisLib</I> 
        and is only provided as a developper information 
        (<I>i.e</I> the LxGisComponent with a purpose.)
        @return the object information
        @see #setStatus
        */
    public Object getStatus ();

    /** Sets the status of an LxGisComponent; this field
        is not used internaly by <I>LxGisLib</I> 
        and is only provided as a developer information 
        (<I>i.e</I> the LxGisComponent with a purpose.)
        @param o the information
        @see #getStatus
        */
    public void setStatus (Object o);

    public double  getDistance (LxGisWorldPoint point);

}
