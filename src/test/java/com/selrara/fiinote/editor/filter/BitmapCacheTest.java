package com.selrara.fiinote.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void allocateDownsamplesToTheBoundsAndAddsUnscaledRows() {
		// The export path: 1000x800 with a 640x360 pixel cap halves the size, and the 20
		// watermark rows are added after scaling.
		CachedBitmap cb = BitmapCache.allocate(1000, 800, 0, 0, 640 * 360, 20);
		assertEquals(2, cb.scale);
		assertEquals(500, cb.bitmap.getWidth());
		assertEquals(420, cb.bitmap.getHeight());
		// A side bound: 1000 wide within 300 needs a sample size of 4.
		cb = BitmapCache.allocate(1000, 800, 1, 300, 0, 0);
		assertEquals(4, cb.scale);
		assertEquals(250, cb.bitmap.getWidth());
		assertNull(BitmapCache.allocate(0, 10, 1, 0));
	}

	@Test
	public void loadKeepsTheDecodedFileUnderItsNameUntilReleased() throws Exception {
		System.setProperty("java.awt.headless", "true");
		File f = tmp.newFile("pic.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", f);

		BitmapCache cache = BitmapCache.instance;
		cache.clear();
		CachedBitmap cb = cache.load(f, 100, 100);
		// 400 wide within 100 takes a sample size of 4.
		assertEquals(4, cb.scale);
		assertSame(cb, cache.get("pic.png"));
		assertSame(cb, cache.load(f.getAbsolutePath(), 0, 0, "pic.png"));

		cache.release("pic.png");
		assertNull(cache.get("pic.png"));
		assertNotSame(cb, cache.load(f, 100, 100));
		assertNull(cache.load(new File(tmp.getRoot(), "missing.png"), 0, 0));
		cache.clear();
	}

	@Test
	public void saveBitmapWritesTheFileOrReportsFailure() throws Exception {
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		File out = new File(tmp.getRoot(), "sub/out.jpg");
		assertTrue(BitmapCache.saveBitmap(b, out, null));
		assertTrue(out.length() > 0);

		// A directory where the file should go: the write fails and nothing is left.
		File dir = tmp.newFolder("taken.png");
		assertFalse(BitmapCache.saveBitmap(b, dir, Bitmap.CompressFormat.PNG));
		assertTrue(dir.isDirectory());
		b.recycle();
		assertFalse(BitmapCache.saveBitmap(b, new File(tmp.getRoot(), "r.png"), null));
	}
}
