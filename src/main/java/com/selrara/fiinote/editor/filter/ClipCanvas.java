/*
 * Canvas whose getClipBounds reports a rectangle set by the caller instead of the real clip.
 * Layout.draw uses those bounds to choose which text lines to draw, so only the line choice
 * changes and pixels are not clipped.
 */
package com.selrara.fiinote.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

final class ClipCanvas  extends Canvas {
    private Rect clipRect;
    public ClipCanvas(Bitmap bitmap) {
        super(bitmap);
    }
    public final void setClipRect(Rect rect) {
        clipRect = rect; 
    }
    @Override
    public final boolean getClipBounds(Rect bounds) {
        if (clipRect == null) {
            return super.getClipBounds(bounds);
        } else {
            bounds.set(clipRect);
            return true;
        }
    }
}
