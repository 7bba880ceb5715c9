/*
 * Undoes the last page break from the title bar. It pops the newest PageBreak, writes its position
 * back to maxWidth if the break is horizontal or to maxHeight if not, and lays the preview out
 * again.
 */
package com.selrara.fiinote.export;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.PressCallback;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

final class UndoAction implements PressCallback
{
	private final Context context;
	final ExportPreviewDialog owner;
	private final ExportHandler callback;
	UndoAction(final ExportPreviewDialog owner,final Context context,final ExportHandler callback)
	{
		this.owner = owner;
		this.context = context;
		this.callback = callback;
	}
	@Override
	public final void onPressed() {
		// Does nothing when the stack is empty or break editing is off because a limit is zero.
		if(this.owner.undoStack.isEmpty()||this.owner.maxWidth==0||this.owner.maxHeight==0)return;
		PageBreak br = this.owner.undoStack.removeLast();
		if(br.horizontal)
			this.owner.maxWidth=br.position;
		else
			this.owner.maxHeight=br.position;
		// If a layout is already running, the restored limit is still stored but no new task is
		// started here.
		if(!this.owner.processing)
		{
			this.owner.processing=true;
			new ProgressTaskDialog(context, R.string.prompt_processing, -1,new PageLayoutTask(this.owner,this.callback,context)).show();
		}
	}

}
