/*
 * Saves the pen width only when the user releases the seek bar; intermediate progress is ignored.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.fileops.AppSettings;

final class PenWidthSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final SettingsPanel panel;
	
	PenWidthSeekListener(SettingsPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
			int progress, 
			boolean fromUser) 
	{
		
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public final void onStopTrackingTouch(
			SeekBar seekBar) 
	{
		// Progress 0 maps to width 2 and each step adds 2, e.g. progress 3 gives 8; SettingsPanel
		// inverts this with width/2-1.
		AppSettings.setPencilWidth((seekBar.getProgress()+1)*2);
	}

}
