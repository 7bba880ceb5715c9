/*
 * Positive-button listener given to the AlertDialog builder; its onClick is empty because
 * bindButtons later routes the button's taps to ConfirmClickListener.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

final class PlaceholderPositiveListener implements DialogInterface.OnClickListener
{
	final GestureEditDialog editDialog;

	PlaceholderPositiveListener( GestureEditDialog editDialog )
	{
		this.editDialog = editDialog;
	}

	@Override
	public final void onClick( DialogInterface dialog , int which )
	{
	}
}
