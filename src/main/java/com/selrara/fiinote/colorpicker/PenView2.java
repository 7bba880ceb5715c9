/*
 * Draws the pen_selected drawable centred over the image while the view is pressed. Its pressed
 * state comes from its own touch handling, and any change to that state triggers a redraw.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selrara.fiinote.R;

public class PenView2 extends ImageView {

	private final Drawable selectedDrawable;

	public PenView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedDrawable = context.getResources().getDrawable(
				R.drawable.pen_selected);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			int wid = selectedDrawable.getIntrinsicWidth();
			int hig = selectedDrawable.getIntrinsicHeight();
			int x = getWidth();
			int y = getHeight();
			selectedDrawable.setBounds((x - wid) / 2, (y - hig) / 2,
					(x + wid) / 2, (y + hig) / 2);
			selectedDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = super.onTouchEvent(event);
		// If the base class does not handle the event, the view is released. Otherwise down
		// presses it, and up or cancel releases it.
		if (!b) {
			setPressed(false);
		} else {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				setPressed(true);
			} else if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				setPressed(false);
			}
		}
		return b;
	}

	@Override
	public void setPressed(boolean pressed) {
		// Redrawing only on a real change avoids work for repeated calls; the invalidate makes
		// onDraw add or remove the overlay.
		if (pressed != isPressed()) {
			super.setPressed(pressed);
			invalidate();
		}
	}

}
