/*
 * Wraps an AutoSaveCallback and runs a timer loop through AutoSaveHandler. scheduleSave posts
 * message 1 after the configured delay. When the message fires, the handler either saves dirty
 * content or calls scheduleSave again.
 */
package com.selrara.fiinote.io;

import android.content.Context;
import android.os.Handler;

import com.selrara.fiinote.fileops.AppSettings;

public final class AutoSaver
{
	
	private final Handler handler=new AutoSaveHandler(this);
	final AutoSaveCallback callback;
	public AutoSaver(AutoSaveCallback callback)
	{
		this.callback=callback;
	}
	
	public final void setSaving(boolean value)
	{
		callback.setSaving(value);
	}
	public final boolean save(boolean force)
	{
		return callback.save(force);
	}
	
	public final void cancelPending()
	{
		handler.removeMessages(1);
	}
	
	public final boolean saveIfDirty(boolean disableUndoModification,boolean asTask)
	{
		return callback.isDirty()?callback.saveIfDirty(disableUndoModification, asTask):false;
	}
	
	public final void reset(){
		callback.reset();
	}
	public final void scheduleSave()
	{
		// A setting of 0 turns autosave off; any other value is the delay in milliseconds passed
		// to sendMessageDelayed.
		int autoSave=AppSettings.load((Context)null).autoSave;
		if(autoSave!=0)
		{
			handler.removeMessages(1);//取消上一次定时
			if(callback.save(false))
			{
				handler.sendMessageDelayed(handler.obtainMessage(1), autoSave);
			}
		}
	}
}
