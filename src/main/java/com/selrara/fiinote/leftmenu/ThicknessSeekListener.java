/*
 * Applies the thickness bar: each move saves the bold width from SettingsPanel.thicknessValues and
 * redraws the preview, and on release it saves again and, inside FiiNote, clears the handwriting
 * cache and redraws the editor.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AppSettings;

final class ThicknessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final SettingsPanel panel;
	private final TextView thickness;
	private final Activity activity;
	
	ThicknessSeekListener(SettingsPanel panel, TextView thickness, Activity activity)
	{
		this.panel = panel;
		this.thickness = thickness;
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(
			SeekBar seekBar,
			int progress, 
			boolean fromUser) 
	{
		// Progress indexes thicknessValues directly.
		thickness.invalidate();
		AppSettings.setBoldWidth(SettingsPanel.thicknessValues[progress]);
	}

	@Override
	public final void onStartTrackingTouch(
			SeekBar seekBar) 
	{
		
	}

	@Override
	public final void onStopTrackingTouch(
			SeekBar seekBar) 
	{
		thickness.invalidate();
		AppSettings.setBoldWidth(SettingsPanel.thicknessValues[seekBar.getProgress()]);
		if(activity instanceof FiiNote)
		{
			// Cached handwriting drawn at the old width is cleared before the editor redraws.
			HandwriteCache.getInstance().clearCache();
			((FiiNote)activity).editor.invalidate();
		}
		
	}

}
