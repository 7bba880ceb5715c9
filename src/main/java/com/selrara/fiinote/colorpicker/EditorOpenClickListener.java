package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

final class EditorOpenClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;
	private final Activity activity;

	EditorOpenClickListener(ColorPickerPanel picker, Activity activity) {
		this.picker = picker;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// On registered devices the picker switches to the FPT brush, which marks frames, and
		// closes. Otherwise the key action is launched. The activity must be a FiiNoteBase.
		if (AppSettings.isRegistered(activity)) {
			picker.shapeType = Brush.highlighter.type;
			((FiiNoteBase) activity).scrollLayout.hideContent(true);
		} else {
			ActivityResultHandler.launchKeyAction(activity, true);
		}
	}
}
