package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

final class ReplaceClickListener implements View.OnClickListener
{
	final EditorTouchHandler2 owner;
	private final int color;

	ReplaceClickListener(EditorTouchHandler2 owner, int color)
	{
		this.owner = owner;
		this.color = color;
	}

	@Override
	public final void onClick(View v)
	{
		// Takes the colour the eyedropper picked as the current colour, then lets the tool strip
		// select the matching colour cell for the current theme.
		owner.noteActivity.colorPicker.pickColor(color);
		owner.noteActivity.toolbarMenu.menuGroup.updateSelection(AppSettings.currentHint != null && !AppSettings.currentHint.isDarkMode());
	}
}
