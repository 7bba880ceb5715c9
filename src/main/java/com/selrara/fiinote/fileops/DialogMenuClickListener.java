/*
 * View click handler that cancels its dialog and then opens a follow-up screen chosen by the type
 * of the stored context.
 */
package com.selrara.fiinote.fileops;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

final class DialogMenuClickListener implements View.OnClickListener{
	
	private final AlertDialog dialog;
	private final Context context;
	
	DialogMenuClickListener(AlertDialog dialog, Context context)
	{
		this.dialog = dialog;
		this.context = context;
	}
	
	@Override public final void onClick(View v)
	{
		dialog.cancel();
		
		// FiiNote gets the security prompt and BrowserActivity the categories; any other context
		// gets only the cancel.
		if(context instanceof FiiNote)
			((FiiNote)context).showSecurityPrompt();
		else if(context instanceof BrowserActivity)
			((BrowserActivity)context).showCategories();
	}
}
