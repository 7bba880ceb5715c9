/*
 * Shared global Paint objects for drawing, configured in three stages. The static block sets
 * styles, caps, transfer modes and fixed colours that do not depend on the screen. init needs
 * AppSettings.scale and the user's bold width; it sets the density-scaled widths, dash effects,
 * mask filters, text size and the tiled shader. applyTheme swaps the theme colours and recolours
 * the pens. Until init runs, most stroke paints keep Paint's default width of 0, a hairline.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.selrara.fiinote.R;

public final class PaintPool {
	public static final Paint dashedPaint = new Paint();
	public static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint gridPaint = new Paint();
	public static final Paint borderPaint = new Paint();
	public static final Paint thinPaint = new Paint();
	public static final Paint linePaint = new Paint();
	public static final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint smoothPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Current theme colours. applyTheme rewrites all three, and resolveColor substitutes
	 * blackColor for opaque black.
	 */
	public static int blackColor = 0xff000000;
	public static int darkColor = 0xffd0d0d0;
	public static int lightColor = 0xff333333;
	public static final Paint eraserPaint = new Paint();
	public static final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Five stroke pens whose widths init derives from boldWidth; applyTheme gives all of them
	 * blackColor.
	 */
	public static final Paint[] penPaints = new Paint[] { new Paint(), new Paint(), new Paint(), new Paint(), new Paint() };
	public static Paint highlightPaint = new Paint();
	public static final TextPaint textPaint = new TextPaint();
	public static MaskFilter embossFilter;
	public static final Paint clearPaint = new Paint();
	public static final Paint roundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint roundStrokePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static MaskFilter blurFilter;

	static {
		for (int i = 0, length = penPaints.length; i < length; ++i)
			penPaints[i].setStyle(Paint.Style.STROKE);
		strokePaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(0xff808080);
		gridPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setColor(0xffa0a0a0);
		dashedPaint.setStyle(Paint.Style.STROKE);
		// A width of 0 draws a one-pixel hairline whatever the scale.
		thinPaint.setStrokeWidth(0);
		thinPaint.setStyle(Paint.Style.STROKE);
		linePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(0x80fda100);
		borderPaint.setStyle(Paint.Style.STROKE);

		roundStrokePaint.setStyle(Paint.Style.STROKE);
		roundStrokePaint.setStrokeCap(Paint.Cap.ROUND);

		roundStrokePaint2.setStyle(Paint.Style.STROKE);
		roundStrokePaint2.setStrokeCap(Paint.Cap.ROUND);

		// SRC replaces destination pixels with the source, including its alpha. eraserPaint's
		// CLEAR below makes the covered pixels fully transparent.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		eraserPaint.setStyle(Paint.Style.FILL);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setColor(0xff808080);

		highlightPaint.setStyle(Paint.Style.FILL);
		// Alpha 0x20, which is 32 of 255, makes this fill a faint translucent grey.
		highlightPaint.setColor(0x20808080);
	}

	/**
	 * Only exact opaque black is remapped. In the dark theme 0xff000000 draws as the configured
	 * whiteColor, while 0xff010101 stays as given.
	 */
	public static int resolveColor(int color) {
		if (color == 0xff000000) {
			return blackColor;
		} else {
			return color;
		}
	}

	public static void init(AppSettings prefs, Context context) {
		blurFilter = new BlurMaskFilter(4 * AppSettings.scale, BlurMaskFilter.Blur.OUTER);
		embossFilter = new EmbossMaskFilter(new float[] { 1.0815712E09F, 1.6184421E09F, 1.6027834E09F }, 0.3f, 8f, AppSettings.scale);

		textPaint.setTextSize(13 * AppSettings.scale);

		gridPaint.setStrokeWidth(3 * AppSettings.scale);
		borderPaint.setStrokeWidth(3 * AppSettings.scale);
		dashedPaint.setStrokeWidth(1.5f * AppSettings.scale);
		guidePaint.setStrokeWidth(1.0f * AppSettings.scale);
		strokePaint.setStrokeWidth(1.0f * AppSettings.scale);
		linePaint.setStrokeWidth(1.5f * AppSettings.scale);
		linePaint.setColor(AppSettings.load(null).gridColor);

		// One dash pattern, 7 on and 11 off times the scale, is shared by three paints. At scale 2
		// that is 14 px drawn, then 22 px skipped.
		float[] intervals = new float[] { 7 * AppSettings.scale, 11 * AppSettings.scale };
		DashPathEffect dashEffect = new DashPathEffect(intervals, 0);
		strokePaint.setPathEffect(dashEffect);
		gridPaint.setPathEffect(dashEffect);
		dashedPaint.setPathEffect(dashEffect);

		// Pen widths from boldWidth b and scale s: pens 1 and 2 are b·s, pen 0 is b·s/1.7, pen 3
		// is s, and pen 4 is 1.2·b·s. With b 3 and s 2 these are 6, 6, about 3.53, 2 and 7.2.
		penPaints[1].setStrokeWidth(prefs.boldWidth * AppSettings.scale);
		penPaints[0].setStrokeWidth(prefs.boldWidth * AppSettings.scale / 1.7f);
		Paint mediumPen = penPaints[2];
		mediumPen.setStrokeWidth(prefs.boldWidth * AppSettings.scale);
		// Pen 2 dashes with segments and gaps each as long as its width.
		float[] dashIntervals = new float[] { prefs.boldWidth * AppSettings.scale, prefs.boldWidth * AppSettings.scale };
		DashPathEffect dashEffect2 = new DashPathEffect(dashIntervals, 0);
		mediumPen.setPathEffect(dashEffect2);

		penPaints[3].setStrokeWidth(AppSettings.scale);
		penPaints[4].setStrokeWidth(1.2f * (prefs.boldWidth * AppSettings.scale));

		// The tile resource must be a bitmap for this cast. REPEAT on both axes tiles it over any
		// area that tilePaint fills.
		BitmapDrawable tileBitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.tile);
		BitmapShader shader = new BitmapShader(tileBitmap.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		tilePaint.setShader(shader);
	}

	public static void applyTheme(boolean isDarkTheme) {
		if (isDarkTheme) {
			// The dark theme draws the pens in the configured white; the other paints keep their
			// colours.
			blackColor = AppSettings.load(null).whiteColor;
			darkColor = 0xff202020;
			lightColor = 0xffcccccc;
		} else {
			blackColor = 0xff000000;
			darkColor = 0xffd0d0d0;
			lightColor = 0xff333333;
		}

		Paint[] paints = penPaints;
		for (int i = 0, length = paints.length; i < length; ++i)
			paints[i].setColor(blackColor);
	}
}
