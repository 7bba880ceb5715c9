/*
 * Negative-button listener given to the AlertDialog builder; it does nothing, because bindButtons
 * hands the button's taps to CancelClickListener.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
	final GestureEditDialog editDialog;

	NoOpClickListener( GestureEditDialog editDialog )
	{
		this.editDialog = editDialog;
	}

	@Override
	public final void onClick( DialogInterface dialog , int which )
	{
	}
}
