/*
 * When target 3 is active and a hint exists, hides the prompt bar and posts message 1 with
 * Integer.MIN_VALUE, 2 and sendFlag to the view's message handler.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

final class ModeClickListener implements View.OnClickListener
{
	final ShapeHandler holder;
	private final boolean sendFlag;

	ModeClickListener(ShapeHandler owner, boolean sendFlag)
	{
		this.holder = owner;
		this.sendFlag = sendFlag;
	}

	@Override
	public final void onClick(View v)
	{
		if (holder.view.noteActivity.activeTarget == 3 && AppSettings.currentHint != null)
		{
			holder.view.noteActivity.promptBar.hideBar();
			holder.view.messageHandler.sendMessage(holder.view.messageHandler.obtainMessage(1, Integer.MIN_VALUE, 2, sendFlag));
		}
	}
}
