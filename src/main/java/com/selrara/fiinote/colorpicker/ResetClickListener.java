/*
 * Zeroes the picker's alphaValue, moves the opacity bar to zero to match, and refreshes the
 * preview.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;

	ResetClickListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(View v) {
		picker.alphaValue = 0;
		picker.opacitySeekBar.setProgress(0);
		picker.preview.refresh();
	}
}
