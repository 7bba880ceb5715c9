/*
 * Applies user moves of the hue bar. The progress becomes the picker's hue in degrees, the color
 * is rebuilt from the picker's hsv array, and the slots, opacity bar and preview are updated as a
 * touch on the color area does.
 */
package com.selrara.fiinote.colorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

final class HsvSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ColorPickerPanel picker;

	HsvSeekListener(ColorPickerPanel picker) {
		this.picker = picker;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags count; progress set in code leaves the color alone.
		if (fromUser) {
			picker.hsv[0] = progress;
			picker.hue = progress;
			picker.color = Color.HSVToColor(picker.hsv);
			// Same low-alpha rule as the color area: in modes 13 and 14, an alphaValue under 12.75
			// becomes 128.
			if ((picker.mode == 14 || picker.mode == 13)
					&& picker.alphaValue < 12.75f) {
				picker.alphaValue = 128;
				picker.opacitySeekBar.setProgress(picker.alphaToProgress(picker.alphaValue));
			}
			picker.setHue(progress);
			// A slot at index 8 or below gives way to slot 16, which takes the new color.
			if (picker.selectedIndex <= 8) {
				if (picker.selectedIndex > 0)
					picker.colorViews[picker.selectedIndex - 1].setSelected(false);
				picker.colorViews[15].setColor(picker.color);
				picker.colorViews[15].setSelected(true);
				picker.selectLastColorSlot();
			}
			if (picker.selectedIndex > 0)
				picker.colorViews[picker.selectedIndex - 1].setColor(picker.color);
			picker.updateOpacityBar();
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
