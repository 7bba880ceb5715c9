/*
 * Updates the write-speed label while the user drags and, on release, saves the interval that
 * matches the bar position to NtpPrefs.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.NtpPrefs;

final class WriteSpeedSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final SettingsPanel panel;
	private final TextView web;
	private final Activity activity;
	private final String[] speeds;
	
	WriteSpeedSeekListener(SettingsPanel panel, TextView web, Activity activity, String[] speeds)
	{
		this.panel = panel;
		this.web = web;
		this.activity = activity;
		this.speeds = speeds;
	}

	@Override
	public final void onProgressChanged(
			SeekBar seekBar,
			int progress, 
			boolean fromUser) 
	{
		// Only user drags change the label; a programmatic setProgress keeps the text
		// SettingsPanel already wrote.
		if(fromUser)
			web.setText(activity.getString(R.string.prompt_write_speed).replace("%s", speeds[progress]));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		web.setText(activity.getString(R.string.prompt_write_speed).replace("%s", speeds[progress]));
		// Progress indexes SettingsPanel.writeSpeedValues, e.g. 0 saves 1000 and 4 saves 330, so
		// the speeds array must have the same positions.
		NtpPrefs.setInterval(activity, SettingsPanel.writeSpeedValues[progress]);
	}

}
