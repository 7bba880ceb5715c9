/*
 * Handles the dialog's group-all button: it groups every drawn element, then records the click as
 * the last action time.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class GroupAllClickListener implements DialogInterface.OnClickListener
{
	final GroupTipListener parent;

	GroupAllClickListener(GroupTipListener owner)
	{
		this.parent = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		parent.owner.editorView.drawManager.groupAll();
		parent.owner.noteActivity.lastActionTime = System.currentTimeMillis();
	}
}
