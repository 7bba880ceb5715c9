/*
 * Pen brush that strokes PolyShape paths with one round-joined, round-capped, anti-aliased paint
 * whose width never drops below AppSettings.scale. trimStroke finishes a stroke on pen lift. It
 * may drop trailing points near the lift point, appends that point, may drop leading points near
 * the start, and then refreshes the shape. applySettings pulls line style, opacity, size and
 * cursor from ColorPrefs.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;

public final class PenTool3 extends SmoothStrokeTool {
   
    private final Paint	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   
    protected PenTool3(	int id, boolean pressure) {
        super  (id, 1f, 30, 2f, pressure, true, false,17);
        this.cursor = 1;
        paint.setStyle		(Paint.Style.STROKE);
        paint.setStrokeJoin	(Paint.Join.ROUND);
        paint.setStrokeCap	(Paint.Cap.ROUND);
    }
    
    /**
     * Returns false with no change while the pen is down, and false when trimming would leave one
     * point, though the shape may already be shortened by then. points holds x,y pairs, so
     * pointCount counts floats, two per point.
     */
    public static boolean trimStroke(Element s, boolean penDown, float x, float y, boolean cut, boolean inHandWrite) {
        if (penDown){
        	return false;
        }
        else {
        	PolyShape shape = (PolyShape) s;
        	// Range in pixels, rounded to nearest; with scale 1 and defaultGrid 1 it is (int)(0.5 +
        	// 29.2 / 4) = 7.
        	int cancellationRange = (int) (0.5f + 29.2f * AppSettings.scale * AppSettings.load((Context) null).defaultGrid / 4f);
        	if(inHandWrite){
           	 // Walks back from the last point, dropping each one within range of the lift point on
           	 // both axes; it stops at the first far point and never removes the first point.
           	 int i = shape.pointCount -2;
          	 while ( i >= 2){
          		 if(Math.abs(x-shape.points[i])<cancellationRange && Math.abs(y-shape.points[i+1])<cancellationRange){
          			shape.pointCount -=2;
          		 } else {
          			break;
          		 }
                 i-=2; 
          	 }
          	 if(shape.pointCount<=2){
          		 return false;
          	 }
          }
        	shape.addPoint		(x,y);
        	if (cut) {
        	    // drop the leading points that stay within range of the first one
        	    int i = 2;
        		while (i<shape.pointCount){
        			if(Math.abs(shape.points[0]-shape.points[i])>cancellationRange || Math.abs(shape.points[1]-shape.points[i+1])>cancellationRange){
        				break;
        			}
        			i+=2;
        		}
        		// Example: if the points at indices 2 and 4 lie within range of the first, i stops
        		// at 6, four floats are dropped, and the rest shift down to index 2 behind the
        		// first point.
        		if (shape.pointCount - (i-2) <=2){
        			return false;
        		}
        		else{
        			shape.pointCount -= (i-2);
        			System.arraycopy(shape.points, i, shape.points, 2, shape.pointCount - 2);
        		}
        	}
        	shape.refresh	();
        }
        return true;
    }
    
    @Override
    public final void applySettings(Context ctx, ColorPrefs c) {
        // Each preference falls back to the tool's current value.
        styleId	= c.getLineStyle	(type, getStyleId());
        alpha	= c.getOpacity	    (type, getAlpha());
        size	= c.getPaintSize	    (type, getSize());
    	cursor	= c.getGridSize     (type, getCursor());
    }
 
    @Override
    protected final void drawPath(Canvas canvas, Path p) {
        canvas.drawPath(p, paint);
    }

	@Override
	protected final void applyPaint(Canvas canvas, PolyShape shape) {
        paint.setColor(shape.color);
        // The width gets the same AppSettings.scale floor as adjustWidth.
        paint.setStrokeWidth(Math.max(shape.strokeWidth,AppSettings.scale));
        applyDashEffect	(shape, paint);
	}
    
    @Override
    protected final float adjustWidth(float w) {
        return Math.max(w,AppSettings.scale);
    }
    
    @Override
    public final float measureWidth(Element data) {
        // Adds 1 to the stroke width before applying the same floor.
        return Math.max(((PolyShape)data).strokeWidth + 1,AppSettings.scale);
    }
    
}
