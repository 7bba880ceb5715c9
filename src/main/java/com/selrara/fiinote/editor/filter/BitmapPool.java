package com.selrara.fiinote.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * One screen-sized spare bitmap that the editor draws overlays into and that PageCache swaps
 * with its own cache bitmap. The mode tells what the bitmap currently holds; 0 means nothing
 * usable, so a caller whose mode is not current redraws it.
 */
public final class BitmapPool {
	private Bitmap bitmap;
	private final Canvas canvas = new Canvas();
	private int width, height;
	private int mode;

	/** Sets the size of the bitmap; a changed size drops the old bitmap. */
	public final void resize(int width, int height) {
		if (width == this.width && height == this.height)
			return;
		this.width = width;
		this.height = height;
		recycle();
	}

	/** Allocates the bitmap at the last size if it is missing. */
	public final void prepare() {
		if (bitmap != null || width <= 0 || height <= 0)
			return;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		canvas.setBitmap(bitmap);
		mode = 0;
	}

	/** The spare bitmap, allocated when missing. */
	public final Bitmap getBitmap() {
		prepare();
		return bitmap;
	}

	/** Gives the bitmap over to the caller's content: returns a canvas on it and sets mode. */
	public final Canvas getCanvas(int mode) {
		prepare();
		this.mode = mode;
		return canvas;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** Erases the bitmap to transparent; it then holds nothing (mode 0). */
	public final void clear() {
		if (bitmap != null)
			bitmap.eraseColor(Color.TRANSPARENT);
		mode = 0;
	}

	/** Takes b as the spare bitmap in place of the one handed out by getBitmap. */
	public final void release(Bitmap b) {
		bitmap = b;
		if (b != null)
			canvas.setBitmap(b);
		mode = 0;
	}

	/** Frees the bitmap; the next use allocates it again. */
	public final void recycle() {
		if (bitmap != null) {
			canvas.setBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
		mode = 0;
	}
}
