/*
 * Toggles the anti-shake image's selected state on each click and saves the new state as the
 * antijudder setting; SettingsPanel attaches it to both the image and its caption.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.fileops.AppSettings;

final class AntiShakeClickListener implements View.OnClickListener
{
	final SettingsPanel panel;
	private final ImageView antiShakeView;
	
	AntiShakeClickListener(SettingsPanel panel, ImageView antiShakeView)
	{
		this.panel = panel;
		this.antiShakeView = antiShakeView;
	}

	@Override
	public final void onClick(View v) 
	{
		antiShakeView.setSelected(!antiShakeView.isSelected());
		AppSettings.setAntijudder(antiShakeView.isSelected());
	}
}
