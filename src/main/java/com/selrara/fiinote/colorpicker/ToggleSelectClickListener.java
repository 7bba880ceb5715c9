/*
 * Flips the selected state of the clicked view itself, whichever view it is attached to.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

final class ToggleSelectClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;

	ToggleSelectClickListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(View v) {
		v.setSelected(!v.isSelected());
	}
}
