package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteManager;

final class  ClearTempListener implements View.OnClickListener
{

	private final Activity activity;
	final PreferencesPanel menu;
	
	ClearTempListener(final PreferencesPanel a1,final Activity a) {
		super();
		this.menu=a1;
		this.activity = a;
	}
	@Override
	public final void onClick(View v)
	{
		if(activity instanceof FiiNote)
			((FiiNote)activity).toolHandler.clear();
		// The temporary files' size as scanned: the total less the unused attachments, which the
		// clear adds as it purges them.
		long tempSize = menu.cacheSize - menu.lastCheckedTime;
		// -1 marks the size as unknown, so a scan that finishes after this click leaves the button
		// at "0" and disabled.
		menu.cacheSize = -1L;
		menu.tempCleanButton.setText(activity.getString(R.string.del_temp).replace("%s", "0"));
		menu.tempCleanButton.setEnabled(false);
		// Labels and the button are reset before the files are cleared, so the panel shows zero
		// even while clearing is in progress.
		NoteManager.runLongTask(this.activity, tempSize);
	}
}
