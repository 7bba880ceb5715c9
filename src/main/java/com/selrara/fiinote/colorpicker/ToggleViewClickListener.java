/*
 * Flips the selected state of the image view given at construction, not of the clicked view, and
 * saves that state as the smooth-paint setting.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.fileops.AppSettings;

final class ToggleViewClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;
	private final ImageView view;

	ToggleViewClickListener(ColorPickerPanel picker, ImageView view) {
		this.picker = picker;
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		view.setSelected(!view.isSelected());
		AppSettings.setSmoothPaint(view.isSelected());
	}
}
