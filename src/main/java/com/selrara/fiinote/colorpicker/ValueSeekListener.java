/*
 * Converts user moves of its seek bar into the picker's strokeSize through progressToSize and
 * refreshes the preview. Progress set in code leaves strokeSize unchanged.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;

final class ValueSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ColorPickerPanel picker;

	ValueSeekListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			picker.strokeSize = picker.progressToSize(progress);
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
