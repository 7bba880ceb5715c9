/*
 * Tracks one finger path for two uses. startPath, extendTo and isSwipe build a freehand path in
 * the shared static tempPath, keeping running min and max bounds and growing a dirty rectangle.
 * beginSelect and continueSelect walk interpolated points between touches and look each one up as
 * a pixel index in a ThumbnailRenderer, collecting the matching page elements into a set.
 * startPath seeds the bounds and must run first; beginSelect resets lastIndex for each new
 * selection.
 */
package com.selrara.fiinote.draw;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.filter.PathWalker;
import com.selrara.fiinote.editor.filter.ThumbnailRenderer;
import com.selrara.fiinote.fileops.AppSettings;

import java.util.HashSet;

public final class PathTracker {	
	/**
	 * This paint and tempPath are static, so every PathTracker shares them.
	 */
	public final static Paint selectionPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	static
	{
		selectionPaint.setStyle(Paint.Style.FILL);
		selectionPaint.setColor(0x80808080);
	}

	public boolean moved;
	
	public final static Path tempPath=new Path();
	
	private final PathWalker walker=new PathWalker();
	private float minX,minY,maxX,maxY,startX,startY,lastX,lastY;
	
	private final PointF tmpPoint=new PointF();
	
	private int lastIndex=-1;
	
	private void addShapeAt(ThumbnailRenderer render,HashSet<Element> set,Page page,float x,float y,float dx,float dy)
	{
		int index=render.getPixelIndex(x, y, dx, dy);
		// Index -1 and a repeat of the previous index are skipped, so consecutive samples on the
		// same shape trigger only one lookup.
		if(index!=-1 && index!=lastIndex)
		{
			Element element=page.findElement(index,false,null);
			if(element!=null)
			{
				set.add(element);
			}
			lastIndex=index;
		}
	}
	
	public final void startPath(float x,float y)
	{
		moved=false;
		tempPath.rewind();
		tempPath.moveTo(x, y);
		maxX=x;
		minX=x;
		startX=x;
		lastX=x;
		maxY=y;
		minY=y;
		startY=y;
		lastY=y;
	}
	
	public final void beginSelect(ThumbnailRenderer render,HashSet<Element> set,Page page,float x,float y,float dx,float dy) 
	{
		walker.setOrigin(x, y);
		lastIndex=-1;
		addShapeAt(render, set, page, x, y, dx, dy);
	}
		
	public final void continueSelect(ThumbnailRenderer render,HashSet<Element> set,Page page,float x,float y,float dx,float dy) 
	{
		if(this.minX>x)
			this.minX=x;
		if(this.maxX<x)
			this.maxX=x;
					
		if(this.minY>y)
			this.minY=y;
		if(this.maxY<y)
			this.maxY=y;
		
		this.lastX=x;
		this.lastY=y;	
		
		walker.moveTo(x, y);
		// The walker steps from its origin toward x, y at the renderer's scale; the call after the
		// loop adds the last point left in tmpPoint.
		while(walker.nextPoint(tmpPoint, render.scale))
		{
			addShapeAt(render, set, page, tmpPoint.x, tmpPoint.y, dx, dy);
		}
		addShapeAt(render, set, page, tmpPoint.x, tmpPoint.y, dx, dy);
	}
	
	public final boolean isSwipe()
	{
		// A swipe spreads more than 50 dp on some axis but ends within 35 dp of its start on both.
		// At scale 1, going 80 right and coming back to within 10 counts as one.
		return (maxX-minX>50.0f*AppSettings.scale || maxY-minY>50.0f*AppSettings.scale) && Math.abs(lastX-startX)<35.0f*AppSettings.scale && Math.abs(lastY-startY)<35.0f*AppSettings.scale;
	}

	// returns true if the path was extended
	public final boolean extendTo(float x,float y,boolean interpolate,Rect invalidRect)
	{
		// Only interpolated input drops moves under 1 dp on both axes.
		if(interpolate && Math.abs(lastX-x)<1.0f*AppSettings.scale && Math.abs(lastY-y)<1.0f*AppSettings.scale)
		{
			return false;
		}
		
		tempPath.lineTo(x, y);
		
		
		// xl is half a dp rounded to whole pixels; the low edges are truncated and the high edges
		// rounded.
		int xl=(int)(0.5f+1.0f*AppSettings.scale/2.0f),
			x3=(int)Math.min(lastX, x),
			x4=(int)(0.5f+Math.max(lastX, x)),
			y3=(int)Math.min(lastY, y),
			y4=(int)(0.5f+Math.max(lastY, y));
		
		// A right edge of Integer.MIN_VALUE marks the rectangle as empty, so it is set instead of
		// unioned.
		if(invalidRect.right==Integer.MIN_VALUE)
			invalidRect.set(x3-xl, y3-xl, x4+xl, y4+xl);
		else
			invalidRect.union(x3-xl, y3-xl, x4+xl, y4+xl);
		
		if(this.minX>x)
			this.minX=x;
		if(this.maxX<x)
			this.maxX=x;
					
		if(this.minY>y)
			this.minY=y;
		if(this.maxY<y)
			this.maxY=y;
		
		this.lastX=x;
		this.lastY=y;
		return true;
	}
}
