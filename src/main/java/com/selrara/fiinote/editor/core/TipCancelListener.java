/*
 * The cancel listener has an empty body, so cancelling the dialog leaves the drawing unchanged.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class TipCancelListener implements DialogInterface.OnCancelListener
{
	final GroupTipListener parent;

	TipCancelListener(GroupTipListener owner)
	{
		this.parent = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
	}
}
