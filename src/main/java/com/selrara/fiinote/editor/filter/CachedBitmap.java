package com.selrara.fiinote.editor.filter;

import android.graphics.Bitmap;

/**
 * A bitmap handed out by BitmapCache, with the sample size it was made at: one bitmap pixel
 * stands for scale by scale pixels of the source, so drawing it scaled by scale gives the full
 * size.
 */
public final class CachedBitmap {
	public final Bitmap bitmap;
	public final int scale;

	public CachedBitmap(Bitmap bitmap, int scale) {
		this.bitmap = bitmap;
		this.scale = scale;
	}
}
