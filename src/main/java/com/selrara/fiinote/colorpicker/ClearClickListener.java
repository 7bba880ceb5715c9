package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNoteBase;

final class ClearClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;
	private final Activity activity;

	ClearClickListener(ColorPickerPanel picker, Activity activity) {
		this.picker = picker;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Zeroes alphaValue and closes the picker, which applies it. The activity must be a FiiNoteBase.
		picker.alphaValue = 0;
		((FiiNoteBase) activity).scrollLayout.hideContent(true);
	}
}
