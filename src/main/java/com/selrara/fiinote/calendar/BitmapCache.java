package com.selrara.fiinote.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Bitmaps of one calendar screen, both of the view's size: mainBitmap caches the rendered page
 * strokes, strokeBitmap holds the stroke being drawn until it is merged into mainBitmap. state 0
 * asks the view to render mainBitmap again; 1 means it is current. When memory is short both stay
 * null and the view draws the page directly.
 */
public final class BitmapCache {
	public Bitmap mainBitmap;
	public Bitmap strokeBitmap;
	public int state;
	private final Matrix matrix = new Matrix();

	/** (Re)allocates both bitmaps at width x height unless they already have that size. */
	public final void createMainCanvas(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (mainBitmap != null && strokeBitmap != null && mainBitmap.getWidth() == width && mainBitmap.getHeight() == height) {
			return;
		}
		recycle();
		try {
			mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			recycle();
		}
		state = 0;
	}

	/** A canvas drawing into mainBitmap. */
	public final Canvas createStrokeCanvas() {
		return new Canvas(mainBitmap);
	}

	/** A canvas drawing into strokeBitmap. */
	public final Canvas getCanvas() {
		return new Canvas(strokeBitmap);
	}

	/** Matrix that stretches mainBitmap over a view of width x height. */
	public final Matrix getSrcRect(int width, int height) {
		matrix.setScale(width / (float) mainBitmap.getWidth(), height / (float) mainBitmap.getHeight());
		return matrix;
	}

	/** Matrix that stretches strokeBitmap over a view of width x height. */
	public final Matrix getStrokeRect(int width, int height) {
		matrix.setScale(width / (float) strokeBitmap.getWidth(), height / (float) strokeBitmap.getHeight());
		return matrix;
	}

	private void recycle() {
		if (mainBitmap != null) {
			mainBitmap.recycle();
			mainBitmap = null;
		}
		if (strokeBitmap != null) {
			strokeBitmap.recycle();
			strokeBitmap = null;
		}
	}
}
