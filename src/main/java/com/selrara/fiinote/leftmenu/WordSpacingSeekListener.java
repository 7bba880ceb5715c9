/*
 * Maps the word-spacing bar to a lineSpacings index and updates the first preview span's level
 * while dragging; the setting itself is saved only on release.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.EquationSpan;

final class WordSpacingSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final SettingsPanel panel;
	private final EquationSpan any;
	private final FiiSpannableStringBuilder res;
	private final TextView thickness;
	
	WordSpacingSeekListener(SettingsPanel panel, EquationSpan any, FiiSpannableStringBuilder res, TextView thickness)
	{
		this.panel = panel;
		this.any = any;
		this.res = res;
		this.thickness = thickness;
	}

	@Override
	public final void onProgressChanged(
			SeekBar seekBar,
			int progress, 
			boolean fromUser) 
	{
		// Progress 0 and 1 map to the last two indices and others to progress-2, e.g. with 6
		// entries 0 gives 4, 1 gives 5 and 3 gives 1; this inverts SettingsPanel's mapping.
		any.state.level = progress==0?AppSettings.lineSpacings.length-2:
			(progress==1?AppSettings.lineSpacings.length-1:(progress-2));
		// The span is set again so the builder picks up the changed state, then the preview is
		// redrawn.
		res.updateSpan(any, 0, 1);
		thickness.invalidate();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public final void onStopTrackingTouch(
			SeekBar seekBar) 
	{
		int progress = seekBar.getProgress();
		AppSettings.setWordSpacing( progress==0?AppSettings.lineSpacings.length-2:(progress==1?AppSettings.lineSpacings.length-1:(progress-2)));
		// Repeated on release so the preview matches the saved value even without a final progress
		// event.
		any.state.level = progress==0?AppSettings.lineSpacings.length-2:
			(progress==1?AppSettings.lineSpacings.length-1:(progress-2));
		res.updateSpan(any, 0, 1);
		thickness.invalidate();
	}

}
