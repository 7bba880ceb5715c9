/*
 * Shape tool that turns two drag corners into a rectangle path whatever the drag direction,
 * padding its bounds by half the stroke width.
 */
package com.selrara.fiinote.draw;

import android.graphics.Path;

import com.selrara.fiinote.core.shape.PolyShape;

public class RectTool extends PointShape {
	public RectTool(int id) {
		super(id, true);
		super.enabled = true;
	}

	@Override
	public final void updateGeometry(PolyShape pi, float x1, float y1, float x2, float y2){
		float l, r, t, b;
		if (x2 > x1) {
			l = x1;
			r = x2;
		} else {
			l = x2;
			r = x1;
		}
		if (y2 > y1) {
			t = y1;
			b = y2;
		} else {
			t = y2;
			b = y1;
		}

		pi.path.rewind();

		pi.path.addRect(l, t, r, b, Path.Direction.CCW);
		// Half the stroke width, rounded: width 5 gives pad 3.
		int pad = (int)(0.5f+pi.strokeWidth/2); 
		pi.bounds.set(l - pad, t - pad, r + pad, b + pad);
		pi.boundsWidth = (int)(r-l);
	}
}
