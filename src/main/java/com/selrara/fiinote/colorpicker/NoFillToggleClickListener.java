/*
 * Toggles the no-fill check in the fill bar, sets the picker's filled flag to the opposite of that
 * check, and refreshes the preview.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;

import com.selrara.fiinote.R;

final class NoFillToggleClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;

	NoFillToggleClickListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(View v) {
		boolean isSelected = !picker.fillBar.findViewById(R.id.no_fill_check).isSelected();
		picker.fillBar.findViewById(R.id.no_fill_check).setSelected(isSelected);
		picker.filled = !isSelected;
		picker.preview.refresh();
	}
}
