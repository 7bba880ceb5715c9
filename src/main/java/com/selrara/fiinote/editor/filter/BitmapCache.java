package com.selrara.fiinote.editor.filter;

import android.content.Context;
import android.content.res.Resources;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decodes image files into bitmaps sized to a bound and keeps them under a key (the file name
 * unless one is given), least recently used first out once the kept pixels pass a memory budget.
 * Callers lock the instance while they use a bitmap from it. The static helpers allocate bitmaps
 * that fit in memory and save bitmaps to files.
 */
public final class BitmapCache {

	public static final BitmapCache instance = new BitmapCache();

	/** Largest sample size tried before giving up on a bitmap. */
	private static final int MAX_SCALE = 64;

	private final LinkedHashMap<String, CachedBitmap> entries = new LinkedHashMap<String, CachedBitmap>(16, 0.75f, true);
	private long usedBytes;
	private final long budgetBytes = Math.max(4L << 20, Runtime.getRuntime().maxMemory() / 4);

	private BitmapCache() {
	}

	/**
	 * Allocates a bitmap of width by height divided by a sample size, which starts at
	 * minScale and doubles until each side fits maxSide (0: no bound) and the bitmap fits
	 * in memory. Returns null when no bitmap could be allocated.
	 */
	public static CachedBitmap allocate(int width, int height, int minScale, int maxSide) {
		return allocate(width, height, minScale, maxSide, 0, 0);
	}

	/**
	 * As above; the sample size also doubles until the pixels fit maxPixels (0: no bound), and
	 * extraHeight unscaled rows are added at the bottom.
	 */
	public static CachedBitmap allocate(int width, int height, int minScale, int maxSide, int maxPixels, int extraHeight) {
		if (width <= 0 || height <= 0)
			return null;
		int scale = Math.max(1, minScale);
		while (scale < MAX_SCALE && ((maxSide > 0 && Math.max(width, height) > (long) maxSide * scale)
				|| (maxPixels > 0 && (long) width * height > (long) maxPixels * scale * scale)))
			scale *= 2;
		for (; scale <= MAX_SCALE; scale *= 2) {
			try {
				int w = Math.max(1, (width + scale - 1) / scale);
				int h = Math.max(1, (height + scale - 1) / scale) + Math.max(0, extraHeight);
				return new CachedBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), scale);
			} catch (OutOfMemoryError e) {
				// retried at half the size
			}
		}
		return null;
	}

	/**
	 * Writes the bitmap to the file, as JPEG when format is null. A failed write removes the
	 * file and returns false.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		if (bitmap == null || bitmap.isRecycled())
			return false;
		if (format == null)
			format = Bitmap.CompressFormat.JPEG;
		File dir = file.getParentFile();
		if (dir != null)
			dir.mkdirs();
		OutputStream os = null;
		boolean ok = false;
		try {
			os = new FileOutputStream(file);
			ok = bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, os);
		} catch (IOException e) {
			ok = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		if (!ok && file.isFile())
			file.delete();
		return ok;
	}

	/** Returns the bitmap kept under key, or null. */
	public synchronized CachedBitmap get(String key) {
		if (key == null)
			return null;
		CachedBitmap cb = entries.get(key);
		if (cb != null && cb.bitmap.isRecycled()) {
			remove(key);
			return null;
		}
		return cb;
	}

	/** Loads the file under its name as key; see load(String, int, int, String). */
	public synchronized CachedBitmap load(File file, int maxWidth, int maxHeight) {
		return load(file.getAbsolutePath(), maxWidth, maxHeight, file.getName());
	}

	/**
	 * Returns the bitmap kept under key, else decodes the file at path so that it fits
	 * maxWidth by maxHeight (0: no bound) and keeps it under key. Null when the file can't be
	 * decoded.
	 */
	public synchronized CachedBitmap load(String path, int maxWidth, int maxHeight, String key) {
		CachedBitmap cb = get(key);
		if (cb != null)
			return cb;
		cb = decodeFile(path, maxWidth, maxHeight);
		if (cb != null)
			put(key, cb);
		return cb;
	}

	/**
	 * Copies the stream to the file at path, then loads it bounded by the screen and keeps it
	 * under key. Null when the copy or the decode fails.
	 */
	public synchronized CachedBitmap decodeStream(InputStream in, String path, String key) {
		if (in == null || !copy(in, new File(path)))
			return null;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return loadFresh(path, dm.widthPixels, dm.heightPixels, key);
	}

	/**
	 * Takes the image an activity returned in data (its Uri, else the "data" bitmap extra),
	 * writes it to the file at path and loads it bounded by the screen, kept under key (not
	 * kept when key is null). Null when there is no image or it can't be written.
	 */
	public synchronized CachedBitmap decodeIntent(Context context, Intent data, String path, String key) {
		if (data == null)
			return null;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Uri uri = data.getData();
		if (uri != null) {
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(uri);
				if (in != null && copy(in, new File(path)))
					return loadFresh(path, dm.widthPixels, dm.heightPixels, key);
			} catch (IOException e) {
				// tried as a bitmap extra below
			} catch (SecurityException e) {
				// tried as a bitmap extra below
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// already read
					}
				}
			}
		}
		Bundle extras = data.getExtras();
		Object extra = extras == null ? null : extras.get("data");
		if (!(extra instanceof Bitmap))
			return null;
		return save((Bitmap) extra, path, 1, key, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Writes the bitmap to the file at path (JPEG when format is null) and keeps it under key
	 * with the given scale. Null when the write fails.
	 */
	public synchronized CachedBitmap save(Bitmap bitmap, String path, int scale, String key, Bitmap.CompressFormat format) {
		if (!saveBitmap(bitmap, new File(path), format))
			return null;
		CachedBitmap cb = new CachedBitmap(bitmap, Math.max(1, scale));
		if (key != null)
			put(key, cb);
		return cb;
	}

	/** Drops the bitmap kept under key. */
	public synchronized void release(String key) {
		if (key != null)
			remove(key);
	}

	/** Drops every kept bitmap. */
	public synchronized void clear() {
		entries.clear();
		usedBytes = 0;
	}

	private CachedBitmap loadFresh(String path, int maxWidth, int maxHeight, String key) {
		release(key);
		CachedBitmap cb = decodeFile(path, maxWidth, maxHeight);
		if (cb != null && key != null)
			put(key, cb);
		return cb;
	}

	private void put(String key, CachedBitmap cb) {
		if (key == null)
			return;
		remove(key);
		entries.put(key, cb);
		usedBytes += cb.bitmap.getByteCount();
		Iterator<Map.Entry<String, CachedBitmap>> it = entries.entrySet().iterator();
		while (usedBytes > budgetBytes && entries.size() > 1 && it.hasNext()) {
			Map.Entry<String, CachedBitmap> e = it.next();
			if (e.getValue() == cb)
				continue;
			usedBytes -= e.getValue().bitmap.getByteCount();
			it.remove();
		}
	}

	private void remove(String key) {
		CachedBitmap old = entries.remove(key);
		if (old != null)
			usedBytes -= old.bitmap.getByteCount();
	}

	/**
	 * Decodes the file at the smallest power-of-two sample size that fits the bounds (0: none),
	 * doubling it while memory runs out.
	 */
	private static CachedBitmap decodeFile(String path, int maxWidth, int maxHeight) {
		if (path == null || !new File(path).isFile())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int scale = 1;
		while (scale < MAX_SCALE && ((maxWidth > 0 && opts.outWidth > (long) maxWidth * scale)
				|| (maxHeight > 0 && opts.outHeight > (long) maxHeight * scale)))
			scale *= 2;
		for (; scale <= MAX_SCALE; scale *= 2) {
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			try {
				Bitmap b = BitmapFactory.decodeFile(path, opts);
				return b == null ? null : new CachedBitmap(b, scale);
			} catch (OutOfMemoryError e) {
				// retried at half the size
			}
		}
		return null;
	}

	private static boolean copy(InputStream in, File file) {
		File dir = file.getParentFile();
		if (dir != null)
			dir.mkdirs();
		OutputStream os = null;
		boolean ok = false;
		try {
			os = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				os.write(buf, 0, n);
			ok = true;
		} catch (IOException e) {
			ok = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		if (!ok && file.isFile())
			file.delete();
		return ok;
	}
}
