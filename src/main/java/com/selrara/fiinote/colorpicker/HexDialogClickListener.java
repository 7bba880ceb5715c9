/*
 * Opens a text dialog for entering the picker's color as hex, prefilled from the current color;
 * HexInputCallback applies what is confirmed.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TextInputDialog;

final class HexDialogClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;
	private final Activity activity;

	HexDialogClickListener(ColorPickerPanel picker, Activity activity) {
		this.picker = picker;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String hex = Integer.toHexString(picker.color).toUpperCase();
		// toHexString drops leading zeros, so a color with alpha below 0x10 gives fewer than eight
		// digits and no dialog opens.
		if (hex.length() == 8) {
			new TextInputDialog(activity, activity.getString(R.string.rgb), 0,
					1, null, new HexInputCallback(this, activity, hex)).show();
		}
	}
}
