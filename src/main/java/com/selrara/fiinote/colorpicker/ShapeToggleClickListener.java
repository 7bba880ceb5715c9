/*
 * Toggles the shape button and switches the picker's shapeIndex between the default grid from
 * saved settings and zero. It calls setGridSelected with false before the index changes and with
 * true after, then refreshes the preview.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class ShapeToggleClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;

	ShapeToggleClickListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(View v) {
		boolean newSelected = !picker.shapeBar.findViewById(R.id.shape).isSelected();
		picker.shapeBar.findViewById(R.id.shape).setSelected(newSelected);
		picker.setGridSelected(false);
		if (newSelected)
			picker.shapeIndex = AppSettings.load((Context) null).defaultGrid;
		else
			picker.shapeIndex = 0;
		picker.setGridSelected(true);
		picker.preview.refresh();
	}
}
