/*
 * Handles the hex dialog. bindView prefills the six RGB digits. confirm accepts six or eight hex
 * digits, passes the color through AppUtils.withAlpha with 255, and gives any typed alpha to the
 * opacity bar. It then pushes the color through the picker's slots, HSV array, hue bar, selector,
 * opacity bar and preview, in the same way the color-area touch does.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TextInputHandler;
import com.selrara.fiinote.io.AppUtils;

final class HexInputCallback implements TextInputHandler {
	final HexDialogClickListener owner;
	private final Activity activity;
	/**
	 * Eight-digit uppercase ARGB text from HexDialogClickListener.
	 */
	private final String hexText;

	HexInputCallback(HexDialogClickListener owner, Activity activity, String hexText) {
		this.owner = owner;
		this.activity = activity;
		this.hexText = hexText;
	}

	@Override
	public final void confirm(View v) {
		String input = ((EditText) v.findViewById(R.id.editValue)).getText().toString().trim();
		if (input.length() != 6 && input.length() != 8)
			Toast.makeText(activity, R.string.invalid_format, Toast.LENGTH_LONG).show();
		else {
			int color;
			try {
				// Parsed as a long so eight digits with alpha 0x80 or above fit; non-hex
				// characters throw and show the invalid-format toast.
				color = (int) Long.parseLong(input, 16);
			} catch (Exception ex) {
				Toast.makeText(activity, R.string.invalid_format, Toast.LENGTH_LONG).show();
				return;
			}
			int alpha;
			// Only eight digits carry an alpha, for example 80FF0000 gives 128; six digits mean
			// 255.
			if (input.length() == 8) {
				alpha = (color >> 24) & 255;
			} else {
				alpha = 255;
			}
			color = AppUtils.withAlpha(255, color);
			// Six digits equal to the current color change nothing; eight digits always apply, so
			// a new alpha takes effect.
			if (input.length() != 6 || owner.picker.color != color) {
				owner.picker.color = color;
				if (owner.picker.opacitySeekBar.isEnabled())
					owner.picker.opacitySeekBar.setProgress(owner.picker.alphaToProgress(alpha));
				// A selected slot at index 8 or below gives way to slot 16, which takes the color.
				if (owner.picker.selectedIndex <= 8) {
					if (owner.picker.selectedIndex > 0)
						owner.picker.colorViews[owner.picker.selectedIndex - 1].setSelected(false);
					owner.picker.colorViews[15].setColor(owner.picker.color);
					owner.picker.colorViews[15].setSelected(true);
					owner.picker.selectLastColorSlot();
				}
				if (owner.picker.selectedIndex > 0)
					owner.picker.colorViews[owner.picker.selectedIndex - 1].setColor(owner.picker.color);
				// HSV is recomputed so the hue bar and selector match the typed color; the hue is
				// truncated to whole degrees.
				Color.colorToHSV(owner.picker.color, owner.picker.hsv);
				int hsv = (int) owner.picker.hsv[0];
				owner.picker.updateSelector();
				owner.picker.setHueProgress(hsv);
				owner.picker.setHue(hsv);
				owner.picker.updateOpacityBar();
				owner.picker.preview.refresh();
				return;
			}
		}
	}

	@Override
	public final void reset(View v) {
	}

	@Override
	public final void bindView(View view) {
		EditText input = (EditText) view.findViewById(R.id.editValue);
		// Drops the two alpha digits and selects the remaining six, for example FF3366CC shows
		// 3366CC.
		input.setText(hexText.substring(2));
		input.setSelection(0, 6);
	}
}
