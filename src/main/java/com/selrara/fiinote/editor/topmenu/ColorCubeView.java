/*
 * Draws a small colour swatch: a square cell centred in the padded area, filled with the current
 * colour and covered by a frame drawable. setValueColor stores an integer value together with the
 * colour and redraws the view. getValue returns that value, so a caller can tell which swatch was
 * picked. Hover events are refused.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public class ColorCubeView extends View {

	private Paint paint;
	private int value;
	private int cellSize;
	private Drawable frameDrawable;

	public ColorCubeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ColorCubeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ColorCubeView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFF0000);

		// Cell side in pixels; at a scale of 2.0 it is 32.
		cellSize = (int) (16.0F * AppSettings.scale);
		frameDrawable = context.getResources().getDrawable(R.drawable.color_cube_frame);
	}

	public final int getValue() {
		return value;
	}

	public final void setValueColor(int value, int color) {
		this.value = value;
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
		int offw = getWidth() - getPaddingLeft() - getPaddingRight();
		int offh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Centres the cell inside the padding and rounds to the nearest pixel; for example, width
		// 100 with no padding and cellSize 32 gives l = (int)(34 + 0.5) = 34.
		int l = (int) (getPaddingLeft() + (offw - cellSize) / 2.0f + 0.5f);
		int t = (int) (getPaddingTop() + (offh - cellSize) / 2.0f + 0.5f);

		// The fill is inset 2 scaled units on the left, right and bottom and 3 on the top, so the
		// frame drawn after it covers the fill's edges.
		canvas.drawRect(l + (int) (2 * AppSettings.scale),
				t + (int) (3 * AppSettings.scale), l + cellSize
						- (int) (2 * AppSettings.scale), t + cellSize
						- (int) (2 * AppSettings.scale), paint);

		
		// The frame is drawn last, so it sits on top of the fill.
		frameDrawable.setBounds(l, t, l + cellSize, t + cellSize);
		frameDrawable.draw(canvas);
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		return false; // ignore hover events
	}
}
