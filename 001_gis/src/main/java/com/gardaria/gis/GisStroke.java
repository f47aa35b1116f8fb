/*
 * Builds a BasicStroke once, at construction, with butt caps and bevel joins and optionally a dash
 * pattern from a fixed table. setStroke later puts it on a Graphics, but only when that Graphics
 * is a Graphics2D.
 */
package com.gardaria.gis;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

class GisStroke {
    /**
     * Row 0 is null, which BasicStroke draws as a solid line. The other rows alternate drawn and
     * skipped lengths; for example, dashType 3 picks row 2, which draws 4 units and then skips 4.
     */
    private final static float[][] DASHES = {
    	null,
        new float[]{ 2.0f, 2.0f },
        new float[]{ 4.0f, 4.0f },
        new float[]{12.0f, 4.0f },

        new float[]{12.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f },
        new float[]{ 4.0f, 4.0f, 4.0f, 4.0f, 4.0f, 16.0f },
        new float[]{12.0f, 4.0f, 4.0f, 4.0f },
    };
    final Object _stroke;
    GisStroke (float width) {
    	_stroke = new BasicStroke (width, BasicStroke.CAP_BUTT,
	 						            BasicStroke.JOIN_BEVEL);
    }
    /** dashType is 1-based; out-of-range values fall back to a solid line */
    GisStroke (float width, int dashType) {
    	if (dashType > DASHES.length || dashType <= 0)
    		dashType = 1;
    	// The 10f is the miter limit, which has no effect with bevel joins. The dash pattern
    	// starts at phase 0.
    	_stroke = new BasicStroke (width, BasicStroke.CAP_BUTT,
	 						            BasicStroke.JOIN_BEVEL,
	 						            10f,
	 						            DASHES [dashType-1],
	 						            0f);
    }
    GisStroke () {
    	_stroke = new BasicStroke ();
    }
    /**
     * A Graphics that is not a Graphics2D cannot take a stroke, so it is left unchanged.
     */
    void setStroke (Graphics g) {
		if (g instanceof Graphics2D) {
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setStroke ((BasicStroke)_stroke);
		}
    }
}
