/*
 * Hides the prompt bar and opens a cancelable dialog that shows the element count of the current
 * page. Its Skip and cancel listeners do nothing, while the group-all listener groups every
 * element through the draw manager.
 */
package com.selrara.fiinote.editor.core;

import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class GroupTipListener implements View.OnClickListener
{
	final EditorTouchHandler2 owner;

	GroupTipListener(EditorTouchHandler2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.noteActivity.promptBar.hideBar();
		// Assumes currentHint is non-null here. "%d" is replaced literally, not
		// formatted.
		new AlertDialog.Builder(owner.noteActivity).setTitle(R.string.lag).setMessage(owner.noteActivity.getString(R.string.group_tips).replace("%d", "" + AppSettings.currentHint.document.size))
			.setCancelable(true).setPositiveButton(R.string.skip, new SkipClickListener(this))
			.setNegativeButton(R.string.group_all, new GroupAllClickListener(this)).setOnCancelListener(new TipCancelListener(this)).show();
	}
}
