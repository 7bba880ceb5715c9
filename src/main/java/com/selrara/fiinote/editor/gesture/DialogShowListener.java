/*
 * Set by GestureEditDialog.show on API 8 and later, so the dialog's buttons get rebound only once
 * the dialog is actually showing.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener
{
	final GestureEditDialog editDialog;

	DialogShowListener( GestureEditDialog editDialog )
	{
		this.editDialog = editDialog;
	}

	@Override
	public final void onShow( DialogInterface dialog )
	{
		editDialog.bindButtons();
	}
}
