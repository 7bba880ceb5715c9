/*
 * A row of ImageView children that the user picks from by tapping or sliding a finger along it.
 * onTouchEvent separates a horizontal slide, which it keeps, from a vertical drag, which it leaves
 * to the scrolling parent, and calls the subclass's selectChild for the child under the finger.
 * downX, downY, swiping and intercepted hold the state of one gesture and are reset on each press.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.fileops.AppSettings;

public abstract class TouchContainer extends LinearLayout {
	private boolean swiping;
	private boolean intercepted;
	private int downX;
	private int downY;
	private Rect rect = new Rect();
	protected ColorPickerPanel colorPicker;

	public TouchContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setColorPicker(ColorPickerPanel colorPicker) {
		this.colorPicker = colorPicker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled())
			return true;
		final int action = e.getAction();
		final int childCount = getChildCount();
		final int x = (int) e.getX(), y = (int) e.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			this.setPressed(true);
			downX = x;
			downY = y;
			intercepted = false;
			// If the parent fits within its own parent there is nothing to scroll, so the slide is
			// claimed at once. A press alone selects nothing.
			swiping = ((View) this.getParent()).getHeight() <= ((View) this.getParent().getParent()).getHeight();
			if (swiping)
				this.getParent().requestDisallowInterceptTouchEvent(true);
		} else {
			// a vertical drag has been left to the scrolling parent
			if (intercepted)
				return false;
			if (action == MotionEvent.ACTION_MOVE) {
				// The first move beyond ten scaled pixels decides the gesture: mostly horizontal
				// claims it, and mostly vertical gives it up and releases the press. Smaller moves
				// before that select nothing.
				if (!swiping && !intercepted && Math.abs(x - downX) > Math.abs(y - downY)
						&& Math.abs(x - downX) > 10 * AppSettings.scale) {
					swiping = true;
					this.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (!swiping && !intercepted && Math.abs(x - downX) < Math.abs(y - downY)
						&& Math.abs(y - downY) > 10 * AppSettings.scale) {
					intercepted = true;
					this.setPressed(false);
					return true;
				} else if (!swiping)
					return true;
			}
			// Cancel only releases the press; up releases it and still selects the child under the
			// finger.
			if (action == MotionEvent.ACTION_CANCEL) {
				this.setPressed(false);
				return true;
			} else if (action == MotionEvent.ACTION_UP) {
				this.setPressed(false);
			}
			// select the child under the touch x, tested at mid height
			for (int i = 0; i < childCount; i++) {
				ImageView v = (ImageView) getChildAt(i);
				v.getHitRect(rect);
				// Testing at mid height lets a finger above or below the children still pick by x;
				// every child must be an ImageView for the cast.
				int py = getHeight() >> 1;
				if (rect.contains(x, py)) {
					selectChild(v);
					return true;
				}
			}
		}
		return true;
	}

	protected abstract void selectChild(ImageView v);
}
