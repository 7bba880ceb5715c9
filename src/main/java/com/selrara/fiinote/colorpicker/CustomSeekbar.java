/*
 * Draws a SeekBar with a row of ten outlined boxes behind the standard bar, filled with one colour
 * at rising opacity. initSegments lays out the boxes once from AppSettings.scale. setFillColor
 * changes the fill colour and redraws. When the bar is disabled, the boxes are drawn at 30%
 * opacity.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.fileops.AppSettings;

public class CustomSeekbar extends SeekBar {

	private RectF[] strokeRects = new RectF[10]; // outline
	private RectF[] fillRects = new RectF[10]; // fill

	private float[] segmentWidths = new float[10];
	private int fillColor = 0xff;

	private float segmentSpacing;
	private float segmentHeight;
	private float startX;
	private float startY;

	private Paint strokePaint;
	private Paint fillPaint;

	public CustomSeekbar(Context context) {
		this(context, null);
	}

	public CustomSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSegments();
	}

	public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSegments();
	}

	private void initSegments() {

		this.segmentHeight = 12 * AppSettings.scale;
		// Widths run 4, 8, then 12 for boxes 2 to 8, and 17 for the last, all times scale. Each
		// box starts 2 scaled units after the previous one's right edge.
		this.segmentWidths[0] = 4 * AppSettings.scale;
		this.segmentWidths[1] = 8 * AppSettings.scale;
		for (int i = 2; i < 9; i++) {
			this.segmentWidths[i] = segmentHeight;
		}
		this.segmentWidths[9] = 17 * AppSettings.scale;

		this.segmentSpacing = 2 * AppSettings.scale;
		this.startX = 15 * AppSettings.scale;
		this.startY = 14 * AppSettings.scale;

		float currentX = startX;
		strokeRects[0] = new RectF(currentX, startY, currentX
				+ segmentWidths[0], startY + segmentHeight);
		// Fill rects are inset one pixel on the top and left only, so the fill stays inside the
		// outline on those sides.
		fillRects[0] = new RectF(currentX + 1, startY + 1, currentX
				+ segmentWidths[0], startY + segmentHeight);

		for (int i = 1; i < 10; i++) {
			currentX = strokeRects[i - 1].right + segmentSpacing;
			strokeRects[i] = new RectF(currentX, startY, currentX
					+ segmentWidths[i], startY + segmentHeight);
			fillRects[i] = new RectF(currentX + 1, startY + 1, currentX
					+ segmentWidths[i], startY + segmentHeight);
		}

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xff949494);
		strokePaint.setStrokeWidth(1);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xff0000ff);
	}

	public final void setFillColor(int c) {
		fillColor = c;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			float alpha;
			if (isEnabled()) {
				alpha = 1F;
			} else {
				alpha = 0.3F;
			}
			fillPaint.setColor(fillColor);
			// Box i gets alpha step × (i + 1). When enabled, step is 25, so opacity runs 25 to
			// 250. When disabled, step is 7, so opacity runs 7 to 70.
			int step = (int) (255 * alpha / 10F);
			strokePaint.setAlpha((int) (alpha * 255F));
			for (int i = 0; i < 10; i++) {
				fillPaint.setAlpha(step * (i + 1));
				canvas.drawRect(fillRects[i], fillPaint);
				fillPaint.setAlpha(0xff);
				canvas.drawRect(strokeRects[i], strokePaint);
			}
			// The standard SeekBar drawing comes last, on top of the boxes.
			super.onDraw(canvas);
		}
	}

}
