/*
 * Multiplies the picker's alpha by a fixed factor on each click and refreshes the preview, so
 * repeated clicks compound.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

final class ScaleClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;
	private float factor;

	public ScaleClickListener(ColorPickerPanel picker, float factor) {
		this.picker = picker;
		this.factor = factor;
	}

	@Override
	public final void onClick(View v) {
		picker.alpha *= factor;
		picker.preview.refresh();
	}
}
