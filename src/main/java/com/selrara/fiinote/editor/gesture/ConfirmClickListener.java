/*
 * Bound by GestureEditDialog.bindButtons to the positive button; hands over to confirm, which
 * closes the dialog only on valid input.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;

final class ConfirmClickListener implements android.view.View.OnClickListener
{
	final GestureEditDialog editDialog;

	ConfirmClickListener( GestureEditDialog editDialog )
	{
		this.editDialog = editDialog;
	}

	@Override
	public final void onClick( View v )
	{
		editDialog.confirm();
	}
}
