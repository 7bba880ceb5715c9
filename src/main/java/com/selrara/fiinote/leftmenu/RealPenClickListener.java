/*
 * Toggles the real-pen image's selected state on each click and stores it as the fusiform ink
 * setting; SettingsPanel registers it on both the image and its caption.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.fileops.AppSettings;

final class RealPenClickListener implements View.OnClickListener
{
	final SettingsPanel panel;
	private final ImageView realPenView;
	
	RealPenClickListener(SettingsPanel panel, ImageView realPenView)
	{
		this.panel = panel;
		this.realPenView = realPenView;
	}

	@Override
	public final void onClick(View v) 
	{
		realPenView.setSelected(!realPenView.isSelected());
		AppSettings.setFusiformInk(realPenView.isSelected());
	}
}
