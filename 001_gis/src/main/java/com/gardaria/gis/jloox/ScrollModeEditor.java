/*
 * Property editor for the overview's scrollingPolicy property, offering the two LxGisLxOverview
 * scroll constants through IntegerTagEditor.
 */
package com.gardaria.gis.jloox;

/**
 * ScrollModeEditor
*/
public class ScrollModeEditor extends IntegerTagEditor {
    
    public ScrollModeEditor(){
        // Three arrays, kept in the same order: the values, their labels, and source text naming
        // each constant.
        super(new int[] {  LxGisLxOverview.SCROLL_WHEN_DRAGGING, 
                           LxGisLxOverview.SCROLL_WHEN_RELEASE
        }, 
        new String[] { "Scroll when dragging", 
                       "Scroll when release"
        }, 
        new String[] { "LxGisLxOverview.SCROLL_WHEN_DRAGGING", 
                       "LxGisLxOverview.SCROLL_WHEN_RELEASE"
        });
    }

}
