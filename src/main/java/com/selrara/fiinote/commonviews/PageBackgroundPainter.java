package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Paints a page background: the background colour, then the background image, tiled (mode 3) or
 * stretched over the page (mode 4). The image is "/1" to "/7" for the built-in papers, an
 * absolute path, or a file name in AppSettings.backgroundDir; it is turned by the given rotation.
 */
public final class PageBackgroundPainter {
	private static final int PAPER_TILED = 3;
	private static final int PAPER_STRETCHED = 4;

	/** The built-in images "/1" to "/7", in the order the background picker offers them. */
	private static final int[] BUILT_IN = { R.drawable.bg_pic, R.drawable.bg_paper, R.drawable.bg_t1, R.drawable.bg_t2,
			R.drawable.bg_t3, R.drawable.bg_t4, R.drawable.bg_blue };

	public int backgroundColor;
	private int paperType;
	private Bitmap paper;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect(), dst = new Rect();

	/**
	 * Sets colour, image, image rotation in degrees and mode. size, the shorter side of the
	 * target, bounds the decoded image. An image that can't be loaded leaves the plain colour.
	 */
	public final void setPaper(Context context, int color, String image, int rotation, int mode, int size) {
		release();
		this.backgroundColor = color;
		this.paperType = mode;
		if ((mode != PAPER_TILED && mode != PAPER_STRETCHED) || image == null || image.length() == 0)
			return;
		try {
			int builtIn = builtInIndex(image);
			if (builtIn >= 0) {
				paper = BitmapFactory.decodeResource(context.getResources(), BUILT_IN[builtIn]);
			} else {
				String path = image.startsWith("/") ? image : AppSettings.backgroundDir + image;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sample = 1;
				// A stretched image needs no more than twice the shorter side in pixels.
				while (size > 0 && Math.min(opts.outWidth, opts.outHeight) / (sample * 2) > size * 2)
					sample *= 2;
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
				paper = BitmapFactory.decodeFile(path, opts);
			}
			if (paper != null && rotation % 360 != 0) {
				Matrix m = new Matrix();
				m.setRotate(rotation);
				Bitmap turned = Bitmap.createBitmap(paper, 0, 0, paper.getWidth(), paper.getHeight(), m, true);
				if (turned != paper)
					paper.recycle();
				paper = turned;
			}
		} catch (OutOfMemoryError e) {
			paper = null;
		}
		if (paper != null && mode == PAPER_TILED)
			paint.setShader(new BitmapShader(paper, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		else
			paint.setShader(null);
	}

	/** Width of the page the paper covers when drawn into width by height, 0 when unbounded. */
	public final int getPageWidth(int width, int height) {
		return paper != null && paperType == PAPER_STRETCHED ? width : 0;
	}

	/** Height of the page the paper covers when drawn into width by height, 0 when unbounded. */
	public final int getPageHeight(int width, int height) {
		return paper != null && paperType == PAPER_STRETCHED ? height : 0;
	}

	public final void draw(Canvas canvas, int width, int height) {
		if ((backgroundColor >>> 24) != 0)
			canvas.drawColor(backgroundColor);
		if (paper == null || paper.isRecycled())
			return;
		if (paperType == PAPER_TILED) {
			canvas.drawRect(0, 0, width, height, paint);
		} else {
			// Covers the page keeping the image's aspect, cropping the middle of the longer side.
			int pw = paper.getWidth(), ph = paper.getHeight();
			if ((long) pw * height > (long) ph * width) {
				int w = (int) ((long) ph * width / Math.max(1, height));
				src.set((pw - w) / 2, 0, (pw + w) / 2, ph);
			} else {
				int h = (int) ((long) pw * height / Math.max(1, width));
				src.set(0, (ph - h) / 2, pw, (ph + h) / 2);
			}
			dst.set(0, 0, width, height);
			canvas.drawBitmap(paper, src, dst, paint);
		}
	}

	/** True while a paper image, not only a colour, is painted. */
	public final boolean hasPaper() {
		return paper != null;
	}

	/** Frees the paper image. */
	public final void release() {
		paint.setShader(null);
		if (paper != null) {
			paper.recycle();
			paper = null;
		}
	}

	private static int builtInIndex(String text) {
		if (text.length() != 2 || text.charAt(0) != '/')
			return -1;
		int i = text.charAt(1) - '1';
		return i >= 0 && i < BUILT_IN.length ? i : -1;
	}
}
