/*
 * Builds straight arrow strokes. createElement wraps the touch points in a PolyShape, and
 * updateGeometry rebuilds that shape's path as one segment from the last point to the current one.
 * It then adds arrow heads according to the shape's style flags and resizes the shape's bounds to
 * cover the segment plus its hit radius.
 */
package com.selrara.fiinote.draw;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;

public class ArrowTool extends PointShape {

	public ArrowTool(int drawableRes) {
		super(drawableRes,false);
	}

	@Override
	public Element createElement(int color,float[] points,float zoom) {
		// The tool's alpha replaces the color's top byte, so 0xff112233 with alpha 0x80 becomes
		// 0x80112233. Dividing the width by zoom keeps it the same on screen at any zoom.
		return new PolyShape(type, (color&0x00ffffff)|alpha<<24,size*AppSettings.scale/zoom,styleId,points,true,null,false);
	}

	@Override
	public void updateGeometry(PolyShape poly,float lastX, float lastY, float x, float y) {

		// Rewinding drops the previous segment, so each call redraws the whole arrow from scratch.
		poly.path.rewind();
		poly.path.moveTo(lastX, lastY);
		poly.path.lineTo(x, y);
		
		// style flags: 8 head at the start, 16 head at the end, 32 both
		if (!this.eraser2 && this.styleId != -1) {
			if (8 == (poly.styleFlags & 8)
					|| 32 == (poly.styleFlags & 32)) {
				// The arguments are reversed here, so this head sits at the start point and points
				// back toward lastX, lastY.
				drawArrowHead(poly.strokeWidth,x,y,lastX,lastY,poly.path);
			}
	
			if (16 == (poly.styleFlags & 16)
					|| 32 == (poly.styleFlags & 32)) {
				drawArrowHead(poly.strokeWidth,lastX,lastY,x,y,poly.path);
			}
		}
		
		// adjust bounding rect
		int band=this.getHitRadius(poly);
		
		// The bounds are the segment's box padded by band on every side: (10,40) to (30,20) with
		// band 5 gives (5,15,35,45).
		float x3,y3,x4,y4;
		
		if(x>lastX)
		{
			x3 = lastX;
			x4 = x;
		}
		else
		{
			x3 = x;
			x4 = lastX;
		}
		
		if(y>lastY)
		{
			y3 = lastY;
			y4 = y;
		}
		else
		{
			y3 = y;
			y4 = lastY;
		}
		
		poly.bounds.set(x3 - band, y3 - band, x4 + band,
						y4 + band);
	}
}
