package com.selrara.fiinote.editor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.write.StrokeWriter;
import com.selrara.fiinote.fileops.AppSettings;

import java.util.HashSet;

/**
 * Draws elements and paths as a lower resolution thumbnail, to perform hit tests on.
 */
final public class ThumbnailRenderer {
	
	private final Canvas canvas;
	private final Bitmap bitmap;
	
	public float scale;
	
	/**
	 * Constructor
	 * 
	 * @param bitmap the bitmap to draw the thumbnail into
	 */
	public ThumbnailRenderer(Bitmap bitmap) {
		super();
		canvas = new Canvas(bitmap);
		this.bitmap = bitmap;
	}
	
	/**
	 * Shared opaque fill used by renderBox and renderPath, so every covered pixel is set.
	 */
	private static Paint paint = new Paint();
	static {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFF0000);
	}
	
	/**
	 * Draws the contents of the stroker to the bitmap.
	 * 
	 * @param stroker the stroker to query for paths
	 * @param width the current document width
	 * @param height the current document height
	 */
	public final void renderStrokes(StrokeWriter stroker, int width, int height) {
		
		// The longer side maps to 198 * AppSettings.scale pixels, e.g. AppSettings.scale 2, width
		// 1000, height 1500 gives scale 0.264 and a 264 x 396 area.
		scale = (width < height) ? (198.0F * AppSettings.scale) / height :
			(198.0F * AppSettings.scale) / width;
		canvas.save();
		// Only the area covering the scaled document is cleared; pixels outside it keep earlier
		// content.
		canvas.clipRect(0, 0, width * scale, height * scale);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.scale(scale, scale);
		// Dividing by scale keeps the stroke width at 2 bitmap pixels after the canvas scale.
		stroker.draw(canvas, null, Float.MAX_VALUE, null, 2 / scale);
		canvas.restore();
		
	}
	
	/**
	 * Draws a page to the bitmap.
	 * 
	 * @param context the application context
	 * @param registry the brush registry to draw with
	 * @param page the page containing elements to draw
	 * @param coordinates a temporary path used for storing intermediate shape coordinates
	 * @param documentWidth the current document width in pixels
	 * @param documentHeight the current document height in pixels
	 */
	public final void renderElements(Context context, BrushRegistry registry, Page page, Path coordinates, int documentWidth, int documentHeight) {		
		
		scale = (documentWidth < documentHeight) ? (198.0F * AppSettings.scale) / documentHeight : 
			(198.0F * AppSettings.scale) / documentWidth;
		canvas.save();
		canvas.clipRect(0, 0, documentWidth * scale, documentHeight * scale);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.scale(scale, scale);
		// Lines stay at least 2 bitmap pixels wide, as in renderStrokes: a thinner line is drawn
		// only partly covering its pixels, whose partial colour no longer holds the index.
		page.drawAll(context, registry, canvas, coordinates, true, 2f / scale);
		canvas.restore();
		
	}
	
	/**
	 * Draws a box.
	 * 
	 * @param box the box to draw
	 */
	public final void renderBox(Box box) {
		
		// The box is drawn shifted right by the hint margin, so that margin is added to the width
		// used for the scale.
		float max = box.bounds.width() + AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
		scale = (max < box.bounds.height()) ? 
				(198.0F * AppSettings.scale) / box.bounds.height() : (198.0F * AppSettings.scale) / max;
		bitmap.eraseColor(0);
		canvas.save();
		canvas.scale(scale, scale);
		canvas.translate(-(int) box.bounds.left + AppSettings.currentHint.getLayoutMode() * AppSettings.scale, -(int) box.bounds.top);
		canvas.drawRect(box.bounds, paint);
		canvas.restore();
		
	}
	
	/**
	 * Draws a path.
	 * 
	 * @param editor the application editor
	 * @param path the path to draw
	 * @param dirtyLeft the left boundary of the dirty rectangle
	 * @param dirtyTop the top boundary of the dirty rectangle
	 * @param scaleX the scale on the x axis
	 * @param left the left scroll position
	 * @param top the top scroll position
	 */
	public final void renderPath(FiiNoteBase editor, Path path, float dirtyLeft, float dirtyTop, float scaleX, float left, float top) {
		
		// selectionEnd and scrollPosition serve as width and height here, as the clip in
		// renderPage also uses them.
		scale = (editor.selectionEnd < editor.scrollPosition) ? 
				(198.0F * AppSettings.scale) / editor.scrollPosition : 
				(198.0F * AppSettings.scale) / editor.selectionEnd;
		bitmap.eraseColor(0);
		canvas.save();
		// The translation is applied before the scale, so the offsets are in thumbnail pixels.
		canvas.translate((-left - dirtyLeft * scaleX) * scale, (-top - dirtyTop * scaleX) * scale);
		canvas.scale(scale, scale);
		canvas.drawPath(path, paint);
		canvas.restore();
		
	}
	
	/**
	 * Renders the contents of the specified page to the thumbnail.
	 * 
	 * @param editor the editor showing the page
	 * @param page the page containing elements to render
	 * @param left the left scroll position
	 * @param top the top scroll position
	 * @param coordinates a temporary path used for storing intermediate shape coordinates
	 * @param zoom the current zoom level
	 * @param hidden <code>true</code> to draw the fills of the relevant elements, each with its own index
	 * @param high passed on when drawing the whole page
	 * @param arrows whether to draw link arrows and page effects as well
	 */
	public final void renderPage(FiiNoteBase editor, Page page, int left, int top, Path coordinates, float zoom, boolean hidden, boolean high, boolean arrows) {
		
		scale = (editor.selectionEnd < editor.scrollPosition) ? 
				(198.0F * AppSettings.scale) / editor.scrollPosition : 
				(198.0F * AppSettings.scale) / editor.selectionEnd;
		canvas.save();
		canvas.clipRect(0, 0, editor.selectionEnd * scale, editor.scrollPosition * scale);
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		// The hint offset is multiplied by scale * zoom to match the canvas scale that follows.
		canvas.translate(-left * scale + AppSettings.currentHint.getLayoutMode() * AppSettings.scale * scale * zoom, -top * scale);
		canvas.scale(scale * zoom, scale * zoom);
		
		if (hidden) {
			// Indices start at 1 because a cleared pixel reads 0; getPixelIndex subtracts 1, so
			// index 0 is the first drawn element.
			int foreground = 1;
			for (Element next = (Element) page.head; next != null; next = (Element) next.next) {
				if (next.type == 40) {
					if (next == editor.editor.textBoxManager.selected) continue;
					BrushRegistry.NONE.getBrush(next.type).drawFill(editor, BrushRegistry.NONE, canvas, next, coordinates, foreground++, 0f);
				} else if (next.type == 9 && !((LinkShape) next).hidden) {
					BrushRegistry.NONE.getBrush(next.type).drawFill(editor, BrushRegistry.NONE, canvas, next, coordinates, foreground++, 0f);
				} else if (next instanceof PolyShape && Brush.isSelectable(next)) {
					if ((((PolyShape) next).color & ~0xFFFFFF) == 0 && !((PolyShape) next).hasText()) continue;
					if (next == editor.editor.textBoxManager.selected) continue;
					BrushRegistry.NONE.getBrush(next.type).drawFill(editor, BrushRegistry.NONE, canvas, next, coordinates, foreground++, 0f);
				}
			}
			// The selection is skipped in the loop and drawn last, so it sits on top and holds the
			// highest index.
			if (editor.editor.textBoxManager.selected != null) BrushRegistry.NONE.getBrush(editor.editor.textBoxManager.selected.type).drawFill(editor, BrushRegistry.NONE, canvas, 
					editor.editor.textBoxManager.selected, coordinates, foreground, 0f);
		} else {		
			// Line widths are divided by the canvas scale, e.g. 2 / (scale * zoom) stays 2
			// thumbnail pixels wide.
			int count = page.drawAll(editor, BrushRegistry.NONE, canvas, coordinates, high, (high) ? ((2f / (scale * zoom))) : (40f * AppSettings.scale / zoom));
			if (arrows) {
				// Arrow and effect indices continue from the count returned by drawAll, after the
				// page's own indices.
				for (Element next = (Element) page.head; next != null; next = (Element) next.next)
					if (next.type == 9) BrushRegistry.NONE.arrowBrush.drawHandle(canvas, next, count++, zoom);
				page.drawEffects(BrushRegistry.NONE, canvas, zoom, count);
			}
		}
		canvas.restore();
		
	}
	
	/**
	 * Returns the index stored in the thumbnail pixel at the specified point, clamped to the given bounds.
	 * 
	 * @param x1 the x coordinate
	 * @param y1 the y coordinate
	 * @param x2 the largest x coordinate to sample
	 * @param y2 the largest y coordinate to sample
	 * 
	 * @return the pixel index, or -1 if the point lies outside the thumbnail
	 */
	public final int getPixelIndex(float x1, float y1, float x2, float y2) {
		
		int index = 0;
		// The start point is rounded and the bounds are truncated, so the clamped sample stays
		// inside the drawn area.
		int px = (int) (x1 * scale + 0.5f);
		int py = (int) (y1 * scale + 0.5f);
		int maxPx = (int) (x2 * scale);
		int maxPy = (int) (y2 * scale);		
		// Points past the right or bottom edge give -1; negative coordinates are clamped to 0
		// instead.
		if (px >= bitmap.getWidth() || py >= bitmap.getHeight()) index = (-1); 
		else {
			if (px > maxPx) px = maxPx;
			if (py > maxPy) py = maxPy;
			if (px < 0) px = 0;
			if (py < 0) py = 0;
			// The low 24 bits hold the index plus 1; an empty pixel gives -1.
			index = (bitmap.getPixel(px, py) & 0xFFFFFF) - 1;
		}
		return index;
		
	}
	
	/**
	 * Collects all visible, unselected elements that hit the thumbnail.
	 * 
	 * @param found the set receiving the found elements
	 * @param page the page whose elements are tested
	 * @param zoom the current zoom level
	 */
	public final void collectHits(HashSet found, Page page, int accuracy, int pixel, float zoom) {
		
		for (Element next = (Element) page.head; next != null; next = (Element) next.next) {
			if (next.type == 9 && ((LinkShape) next).hidden) continue;
			// Selected elements are never added, even when hit.
			if (BrushRegistry.NONE.getBrush(next.type).hitTest(bitmap, next, scale, zoom, accuracy, pixel) && !next.selected) found.add(next);
		}
		
	}
	
	/**
	 * Collects all elements that intersect the specified rectangle.
	 * 
	 * @param found the set of found elements
	 * @param page the page whose elements are tested
	 * @param rect the rectangle to test against
	 */
	public final void collectHitsInRect(HashSet found, Page page, Box rect) {
		
		for (Element next = (Element) page.head; next != null; next = (Element) next.next) {
			if (next.type == 9 && ((LinkShape) next).hidden) continue;
			if (BrushRegistry.NONE.getBrush(next.type).hitTest(bitmap, next, scale, 1.0F, (int) rect.bounds.left, (int) rect.bounds.top)) found.add(next);
		}
		
	} 	

}
