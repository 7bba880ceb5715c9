/*
 * Converts user moves of its seek bar into the picker's alphaValue through progressToAlpha and
 * refreshes the preview. Progress set in code is ignored, so alphaValue follows only the user.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class PaintSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ColorPickerPanel picker;

	PaintSizeSeekListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			picker.alphaValue = picker.progressToAlpha(progress);
			picker.preview.refresh();
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
