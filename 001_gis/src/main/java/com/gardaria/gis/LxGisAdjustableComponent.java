package com.gardaria.gis;

/** An <I>LxGisAdjustableComponent</I> is a {@link LxGisComponent LxGisComponent} whose coordinates
    can be easily adjusted for performance reasons.
    It can be faster to modify the TransformationPoints than a coordinates. It
    is the implementers responsibility to do so and to modify the bounds of the
    Component as requested. A typically tradeoff is to sacrifice accuracy 
    as modifying a point coordinate can cause the bounds <I>width</I> or <I>height</I> 
    to shrink whereas correctly updating the bounds would likely cause it grow 
    and never shrink.
 */
 
public interface LxGisAdjustableComponent {
    /** Ask the component to update it's bounds based on the transformation. If it
        can do this efficienty it otherwise it should just do nothing
        @return whether in fact the bounds were modified
    */
    boolean updateBounds (LxGisGroup group, LxGisView view);

    /** Reset the bounds to their proper values */
    void    resetBounds  ();

    /** @return Has the bounds been updated ? */
    boolean boundsUpdated ();

}
