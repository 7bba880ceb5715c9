/*
 * The Skip button's listener has an empty body, so choosing it only closes the dialog.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class SkipClickListener implements DialogInterface.OnClickListener
{
	final GroupTipListener parent;

	SkipClickListener(GroupTipListener owner)
	{
		this.parent = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
