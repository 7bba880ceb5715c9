/*
 * Bound by GestureEditDialog.bindButtons to the negative button; closes the edit dialog without
 * touching the stored gesture.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener
{
	final GestureEditDialog editDialog;

	CancelClickListener( GestureEditDialog editDialog )
	{
		this.editDialog = editDialog;
	}

	@Override
	public final void onClick( View v )
	{
		editDialog.dialog.dismiss();
	}
}
