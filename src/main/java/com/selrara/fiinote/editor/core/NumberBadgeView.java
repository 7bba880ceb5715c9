/*
 * Draws a small grey disc with a white number centred inside it, showing value + 1, or "?" when
 * value is -1, and ignores hover events.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public final class NumberBadgeView extends View {
	private int value;

	public NumberBadgeView(Context context) {
		super(context);
	}

	public final int getValue() {
		return this.value;
	}

	public final void setValue(int value) {
		this.value = value;
		this.invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Inner width and height after padding; half of each gives the point where the disc is
		// centred.
		int innerXcenter = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		int innerYcenter = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

		PaintPool.fillPaint.setColor(0xFF808080);
		canvas.drawCircle(innerXcenter / 2, innerYcenter / 2, 9 * AppSettings.dp, PaintPool.fillPaint);

		Brush.highlighter.numberPaint.setColor(0xFFFFFFFF);
		// Shifting the baseline by half of (-descent - ascent) centres the text vertically; a
		// value of 0 displays "1".
		canvas.drawText(value == -1 ? "?" : String.valueOf(value + 1), innerXcenter / 2, innerYcenter / 2 + (-Brush.highlighter.numberPaint.descent() - Brush.highlighter.numberPaint.ascent()) / 2.0f, Brush.highlighter.numberPaint);
	}

	@Override
	public final boolean onHoverEvent(MotionEvent event) { // pass through
		return false;
	}
}
