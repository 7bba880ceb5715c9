/*
 * Turns a touch on the saturation/value area into the picker's color: x across the width gives
 * saturation from 0 to 1, y down the height gives value from 1 to 0, and hue stays as the picker
 * holds it. On each press or drag it writes the color into the picker's shared fields, then moves
 * the selector and updates the color slots, the opacity bar and the preview.
 */
package com.selrara.fiinote.colorpicker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.selrara.fiinote.R;

final class ColorAreaTouchListener implements View.OnTouchListener {
	final ColorPickerPanel picker;

	ColorAreaTouchListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			// Clamp to the area so a drag past an edge pins to that edge.
			if (x < 0.f)
				x = 0.f;
			if (x > picker.hueViewWidth)
				x = picker.hueViewWidth;
			if (y < 0.f)
				y = 0.f;
			if (y > picker.hueViewHeight)
				y = picker.hueViewHeight;
			// Example: x of 150 in a 300-wide area gives saturation 0.5, and y of 75 in a 300-high
			// area gives value 0.75.
			picker.saturation = 1f / picker.hueViewWidth * x;
			picker.value = 1f - (1f / picker.hueViewHeight * y);
			picker.color = picker.hsvColor();
			// In modes 13 and 14, an alphaValue under 12.75 is raised to 128 and the opacity bar
			// is moved to match.
			if ((picker.mode == 14 || picker.mode == 13) && picker.alphaValue < 12.75f) {
				picker.alphaValue = 128;
				picker.opacitySeekBar.setProgress(picker.alphaToProgress(picker.alphaValue));
			}
			picker.positionSelector((int) x, (int) y);
			if (action == MotionEvent.ACTION_DOWN) {
				// On press, a selected slot at index 8 or below is deselected, and slot 16 takes
				// the new color and becomes selected.
				if (picker.selectedIndex <= 8) {
					if (picker.selectedIndex > 0)
						picker.colorViews[picker.selectedIndex - 1].setSelected(false);
					picker.colorViews[15].setColor(picker.color);
					picker.colorViews[15].setSelected(true);
					picker.selectLastColorSlot();
				}
				// Keeps the enclosing ScrollView from taking the drag; root is either that
				// ScrollView or holds it as colorScroll.
				if (picker.root instanceof ScrollView)
					((ScrollView) picker.root).requestDisallowInterceptTouchEvent(true);
				else
					((ScrollView) picker.root.findViewById(R.id.colorScroll)).requestDisallowInterceptTouchEvent(true);
			}
			if (picker.selectedIndex > 0)
				picker.colorViews[picker.selectedIndex - 1].setColor(picker.color);
			picker.updateOpacityBar();
			picker.preview.refresh();
		}
		return true;
	}
}
