package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

final class ReplaceClickListener implements View.OnClickListener
{
	final EditorTouchHandler2 owner;
	private final int row;
	private final int column;

	ReplaceClickListener(EditorTouchHandler2 owner, int row, int column)
	{
		this.owner = owner;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void onClick(View v)
	{
		// Selects the cell first, then re-themes the toolbar menu so the submenu refresh uses the
		// current theme.
		owner.noteActivity.colorPicker.select(row, column);
		owner.noteActivity.toolbarMenu.setLightTheme(AppSettings.currentHint != null && !AppSettings.currentHint.isDarkMode());
		owner.noteActivity.toolbarMenu.subMenu.refresh();
	}
}
