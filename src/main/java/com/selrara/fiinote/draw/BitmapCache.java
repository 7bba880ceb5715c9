package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.selrara.fiinote.io.AppUtils;

/**
 * Holds at most four resource bitmaps, each with a tint color. Entries run from least to most
 * recently stored, so slot 0 is evicted first. All access locks the instance.
 */
public final class BitmapCache {
	private CacheEntry[] entries = new CacheEntry[4];
	private int count;
	
	public static BitmapCache instance = new BitmapCache();
	private BitmapCache() {
		
	}
	
	/**
	 * Stores an entry into the cache. If an entry with the same bitmap is found,
	 * it is kept. Else, if an entry with the same resource ID and a usable color
	 * is found, its bitmap is reused or replaced. Otherwise the bitmap is decoded
	 * from the resources and the least recently stored slot is evicted when full.
	 */
	private void store(Context context, CacheEntry me) {
		synchronized (this) {
			
			for (int i = 0; i < count; i++) {
				if (me.bitmap == entries[i].bitmap) {
					
					if (me.color == 0 || entries[i].color == 0) {
						entries[i].color = 0;
					} else {
						CacheEntry tmp = entries[i];
						// Moves the entry to the end so it counts as the newest.
						if (i < count - 1)
							System.arraycopy(entries, i + 1, entries, i, count - 1 - i);
						entries[count - 1] = tmp;
						
					}
					
					return;
				}
			}
			// Slot to evict when full: the first entry of the same resource with another color, or
			// else slot 0, the oldest.
			int remove = 0;
			
			for (int i = 0; i < count; i++) {
				if (entries[i].resId == me.resId) {
					if (entries[i].color == me.color || me.color == 0) {
						entries[i].color = me.color;
						
						if (me.bitmap == null) {
							// use cached
							me.bitmap = entries[i].bitmap;
						} else {
							// update cached
							entries[i].bitmap.recycle();
							entries[i].bitmap = me.bitmap;
						}
						return;
					}
					if (remove == 0) {
						remove = i;
					}
				}
			}
			if (me.bitmap == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inMutable = true;
					me.bitmap = BitmapFactory.decodeResource(context.getResources(), me.resId, opt);
				} else {
					// Before API 11 a decoded bitmap cannot be requested mutable. A mutable
					// ARGB_8888 copy is made for tinting and the decoded one is recycled.
					Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), me.resId);
					me.bitmap = tmp.copy(Bitmap.Config.ARGB_8888, true);
					tmp.recycle();
				}
				if (me.color != 0) {
					AppUtils.tintBitmap(me.bitmap, me.color);
				}
			}
			
			if (count < entries.length) {
				entries[count++] = me;
			} else {
				
				// The evicted bitmap is recycled, so a caller still holding it from getBitmap must
				// not draw it.
				entries[remove].bitmap.recycle();
				if (remove < count - 1)
					System.arraycopy(entries, remove + 1, entries, remove, count - 1 - remove);
				entries[count - 1] = me;
			}
		}
	}
	
	/**
	 * Returns the cached bitmap of a resource in the given color, tinting a
	 * cached copy if needed.
	 * 
	 * @return null if no entry for the resource is cached
	 */
	public final Bitmap getBitmap(int resid, int color) {
		synchronized (this) {
			
			CacheEntry tint = null;
			
			for (int i = 0; i < count; i++) {
				if (entries[i].resId == resid) {
					if (entries[i].color == color) {
						return entries[i].bitmap;
					}
					if (tint == null) {
						tint = entries[i];
					}
				}
			}
			if (tint != null) {
				CacheEntry e = tint.applyColor(color);
				// A null context is fine here: applyColor always returns an entry with a bitmap,
				// so store never decodes. The nested lock is reentrant.
				store(null, e);
				return e.bitmap;
			}
			return null;
		}
	}
	
	/**
	 * Loads a bitmap into the cache
	 * 
	 * @post A {@link CacheEntry} with bitmap not null
	 */
	public final void load(Context context, int resid) {
		store(context, new CacheEntry(resid, null, 0));
	}
}
