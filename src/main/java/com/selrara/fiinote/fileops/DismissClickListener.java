/*
 * On a view click, cancels the dialog it holds and then opens a follow-up screen that depends on
 * the context type. The editor gets its security prompt and the browser shows its category list;
 * any other context only closes the dialog.
 */
package com.selrara.fiinote.fileops;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

final class DismissClickListener implements View.OnClickListener
{

	private final AlertDialog dialog;
	private final Context context;

	DismissClickListener(AlertDialog alertdialog, Context context)
	{
		super();
		dialog = alertdialog;
		this.context = context;
	}

	@Override
	public final void onClick(View view)
	{
		dialog.cancel();
		if(context instanceof FiiNote)
			((FiiNote)context).showSecurityPrompt();
		else if(context instanceof BrowserActivity)
			((BrowserActivity)context).showCategories();
	}
}
