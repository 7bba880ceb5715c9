package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

final class ShowModeClickListener implements View.OnClickListener {


	final FiiNote note;
	ShowModeClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		note.topMenu.dismissIfClosable();
		// Switches to mode 6; the FPT bar is shown only when fptManual is set.
		note.onModeChanged(6, false);
		if (AppSettings.load(note).fptManual)

			note.editor.keyNavigator.show();
	}
}
