/*
 * Flips the guideline image's selected state on each click and stores it with
 * AppSettings.setGuideline; one listener serves the image and its text label, so both tap targets
 * toggle the same state.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.fileops.AppSettings;

final class GuidelineClickListener implements View.OnClickListener
{
	final SettingsPanel panel;
	private final ImageView guideline;
	
	GuidelineClickListener(SettingsPanel panel, ImageView guideline)
	{
		this.panel = panel;
		this.guideline = guideline;
	}

	@Override
	public final void onClick(View v) 
	{
		guideline.setSelected(!guideline.isSelected());
		AppSettings.setGuideline(guideline.isSelected());
	}

}
