/*
 * Keeps a rendered page view in a bitmap so scrolling and zooming can reuse it. setup must run
 * first; each draw call then copies the bitmap to the screen canvas. Small scrolls at one scale
 * shift the old pixels and redraw only the revealed strips, and a zoom can be shown by stretching
 * the old bitmap, which marks the cache stale.
 */
package com.selrara.fiinote.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;
import android.os.Build;

import com.selrara.fiinote.fileops.PaintPool;

/**
 * Caches rendered pages.
 */
public final class PageCache {
	
	private PageRenderer renderer;
	private Canvas canvas;
	private Bitmap bitmap;
	private BitmapPool pool;
	private int cachedX = Integer.MIN_VALUE, cachedY = Integer.MIN_VALUE;
	private Matrix matrix = new Matrix();
	private float scale;
	/**
	 * Set while the bitmap holds stretched content from an older scale, not a fresh render.
	 */
	private boolean stale;
		
	public boolean valid = false;
	
	public final void setup(PageRenderer renderer, Canvas canvas, Bitmap bitmap, BitmapPool pool, int scrollX, int scrollY, float scale) {
		this.renderer = renderer;
		this.canvas = canvas;
		this.bitmap = bitmap;
		this.pool = pool;
		this.cachedX = scrollX;
		this.cachedY = scrollY;
		this.scale = scale;
		this.stale = false;
		// Clearing valid makes the next draw render the whole view.
		this.valid = false;
	}
	
	/**
	 * Draws the cached page to the given canvas, shifting the cached bitmap and redrawing
	 * only the newly revealed areas where possible.
	 * 
	 * @return the new cache bitmap if it was swapped with the pool's bitmap, otherwise <code>null</code>
	 */
	public final Bitmap draw(Canvas source, int x, int y, float scale, boolean forceRedrawCache, boolean forceReveal,
			boolean drawScaleCacheOOM, int width, int height, float top, float left, boolean autoClear) {
		
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		
		float scaleDelta = scale / this.scale;
		float scaledX = cachedX * scaleDelta, scaledY = cachedY * scaleDelta;
		// When a stretched preview is allowed, a scale change is shown by scaling the old bitmap
		// instead of rendering.
		if (valid && (forceReveal || drawScaleCacheOOM && scaleDelta > 1 && y == scaledY && x == scaledX)) {
			if (this.scale != scale) {
				stale = true;
				matrix.setTranslate(scaledX + top, scaledY + left);
				matrix.preScale(scaleDelta, scaleDelta);
				source.drawBitmap(bitmap, matrix, PaintPool.smoothPaint);
				return null;
			} else forceRedrawCache = true;
		}
		// The int assignment truncates, e.g. cachedX 100 with scale 1 to 2 gives 200.
		cachedX *= scaleDelta;
		cachedY *= scaleDelta;
		if (y != cachedY || this.scale != scale || x != cachedX || !forceRedrawCache && stale || !valid) {
			
			int saved = canvas.save();
			try {
				
				// Incremental reuse needs the same scale and a shift under 70% of the viewport on
				// each axis, e.g. under 700 px for width 1000.
				if (valid && this.scale == scale && Math.abs(y - cachedY) < height * 0.7f && Math.abs(x - cachedX) < width * 0.7f && (forceRedrawCache || !stale)) {
					// Scrolling right or down shifts the bitmap onto itself; the clip keeps only
					// the newly exposed strips, e.g. cachedY 100, y 150 and height 800 give rows
					// 750 to 800.
					if (cachedY <= y && cachedX <= x) {
						canvas.drawBitmap(bitmap, cachedX - x, cachedY - y, PaintPool.clearPaint);
						boolean delta = false;
						if (cachedY != y) {
							canvas.clipRect(0, cachedY - y + height, width, height);
							delta = true;
						}
						if (cachedX != x) {
							// UNION adds this strip to the vertical one; with no earlier clip,
							// INTERSECT leaves just this strip.
							canvas.clipRect(cachedX - x + width, 0, width, height, delta ? Region.Op.UNION : Region.Op.INTERSECT);
							delta = true;
						}
						cachedX = x;
						cachedY = y;
						if (delta) renderer.drawPage(canvas, x, y, scale, true);
						source.drawBitmap(bitmap, x + top, y + left, null);
						return null;
					}
					// Other directions copy into the pool's bitmap and swap it in, returning it so
					// the caller sees the new cache.
					if (pool != null && autoClear) {
						// On API 18 and above the state is restored and saved again around
						// setBitmap, keeping saved valid for the finally block.
						if (Build.VERSION.SDK_INT >= 18) {
							canvas.restore();
							canvas.setBitmap(pool.getBitmap());
							saved = canvas.save();
						} else canvas.setBitmap(pool.getBitmap());
						pool.setMode(0);
						canvas.drawBitmap(bitmap, cachedX - x, cachedY - y, PaintPool.clearPaint);
						Bitmap acquired = pool.getBitmap();
						pool.release(bitmap);
						bitmap = acquired;
						boolean delta = false;
						// Example: cachedY 300 and y 200 expose rows 0 to 100 at the top.
						if (cachedY > y) {
							canvas.clipRect(0, 0, width, cachedY - y);
							delta = true;
						} else if (cachedY < y) {
							canvas.clipRect(0, cachedY - y + height, width, height);
							delta = true;
						}
						if (cachedX > x) {
							canvas.clipRect(0, 0, cachedX - x, height, delta ? Region.Op.UNION : Region.Op.INTERSECT);
							delta = true;
						} else if (cachedX < x) {
							canvas.clipRect(cachedX - x + width, 0, width, height, delta ? Region.Op.UNION : Region.Op.INTERSECT);
							delta = true;
						}			
						cachedX = x;
						cachedY = y;
						if (delta) renderer.drawPage(canvas, x, y, scale, true);
						source.drawBitmap(bitmap, x + top, y + left, null);
						return bitmap;
					}
				}
				cachedX = x;
				cachedY = y;
				this.scale = scale;
				renderer.drawPage(canvas, x, y, scale, false);
				// A forced redraw leaves stale as it was.
				if (!forceRedrawCache) stale = false;
				valid = true;
				
			} finally {
				try {
					// Errors while restoring the canvas are ignored.
					canvas.restoreToCount(saved);
				} catch (Exception e) {
				}				
			}
		}
		source.drawBitmap(bitmap, x + top, y + left, null);
		
		return null;
	}


}
