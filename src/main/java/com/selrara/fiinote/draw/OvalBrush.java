/*
 * Builds an oval shape from two drag corners: the corners are ordered into a rectangle whatever
 * the drag direction, the element's path is replaced by the inscribed oval, and the bounds grow by
 * half the stroke width.
 */
package com.selrara.fiinote.draw;

import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.core.shape.PolyShape;

public final class OvalBrush extends PointShape {

    public OvalBrush() {
        super(4, true);
        enabled = true;
    }

    @Override
    public final void updateGeometry(PolyShape c, final float x1, final float y1, final float x2, final float y2) {
        RectF r = new RectF();
        if (x2 > x1) {
            r.left = x1;
            r.right = x2;
        } else {
            r.left = x2;
            r.right = x1;
        }

        if (y2 > y1) {
            r.top = y1;
            r.bottom = y2;
        } else {
            r.top = y2;
            r.bottom = y1;
        }

        c.path.rewind();
        c.path.addOval(r, Path.Direction.CCW);
        // Half the stroke width rounded to nearest: width 5 gives (int) 3.0 = 3.
        int dt = (int) (.5f + c.strokeWidth / 2);
        c.bounds.set(r.left - dt, r.top - dt, r.right + dt, dt + r.bottom);
        c.boundsWidth = (int) (r.right - r.left);
    }

}
