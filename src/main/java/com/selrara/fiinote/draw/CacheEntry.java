/*
 * Pairs a resource ID with its bitmap and tint color, where 0 means untinted.
 */
package com.selrara.fiinote.draw;

import android.graphics.Bitmap;

import com.selrara.fiinote.io.AppUtils;

final class CacheEntry {
	
	public int resId;
	public Bitmap bitmap;
	public int color;
	
	public CacheEntry(int resId, Bitmap bitmap, int color) {
		this.resId = resId;
		this.bitmap = bitmap;
		this.color = color;
	}
	
	/**
	 * Tints in place if untinted; otherwise tints a copy held in a new entry, and falls back to
	 * retinting this bitmap if that throws.
	 */
	public final CacheEntry applyColor(int c) {
		if (this.color == 0) {
			this.color = c;
			AppUtils.tintBitmap(bitmap, c);
			return this;
		}
		try {
			Bitmap b = bitmap.copy(bitmap.getConfig(), true);
			AppUtils.tintBitmap(b, c);
			
			return new CacheEntry(resId, b, c);
		} catch (Throwable ex) {
			
		}
		this.color = c;
		AppUtils.tintBitmap(bitmap, c);
		return this;
	}
};
