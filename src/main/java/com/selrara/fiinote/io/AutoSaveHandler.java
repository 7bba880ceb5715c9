/*
 * Handles the delayed autosave message by saving as a background task when the callback reports
 * changes, and otherwise asks AutoSaver to reschedule.
 */
package com.selrara.fiinote.io;

import android.os.Handler;
import android.os.Message;

final class AutoSaveHandler extends Handler
{
	final AutoSaver owner;
	
	AutoSaveHandler(AutoSaver owner)
	{
		this.owner=owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if(owner.callback.isDirty())
		{
			owner.callback.reset();
			owner.callback.saveIfDirty(false, true);
		}
		else
		{
			owner.scheduleSave();
		}
	}
}
