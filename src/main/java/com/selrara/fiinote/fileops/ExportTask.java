/*
 * Second stage of an export, run as the listener of the progress dialog built by
 * ExportPrepareTask. It writes the archive in the background through TemplateArchive.zipFiles,
 * which advances that same dialog, and then reports the outcome. On success it shows the message
 * resource with the archive path put in place of %s, and offers OK to dismiss or a share action.
 * On failure it shows the save-error text in opaque red (ARGB 0xffff0000).
 */
package com.selrara.fiinote.fileops;

import android.app.AlertDialog;
import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.core.SpanUtils;

import java.io.File;
import java.util.HashMap;

final class ExportTask implements BackgroundTask {
	final ExportPrepareTask owner;
	final private File[] files;
	final private String path;
	final private ProgressTaskDialog progress;
	final private HashMap sharedFiles;
	final private Context context;
	final private int messageRes;
	
	ExportTask(ExportPrepareTask owner,File[] files,String path,ProgressTaskDialog progress,HashMap sharedFiles,Context context,int messageRes) {
		this.owner = owner;
		this.files = files;
		this.path = path;
		this.progress = progress;
		this.sharedFiles = sharedFiles;
		this.context = context;
		this.messageRes = messageRes;
	}
	
	@Override
	public Object runInBackground() {
		return TemplateArchive.zipFiles(files, path, progress, sharedFiles);
	}
	
	@Override
	public void onResult(Object result) {
		Boolean success = (Boolean) result;

		// A null result and a false result both count as failure, so a null is never unboxed.
		if (success != null && success.booleanValue()) {

			new AlertDialog.Builder(context).setTitle(R.string.prompt)
					.setMessage(context.getString(messageRes).replace("%s",path)).setCancelable(true)
					.setPositiveButton(android.R.string.ok,new ExportDismissListener(ExportTask.this))
					.setNegativeButton(R.string.share_to, new ShareClickListener(ExportTask.this,path,context)).show();
		} else {
			Dialogs.showMessageDialog(context, R.string.prompt, SpanUtils
					.createColoredText(context.getString(R.string.prompt_save_err),
							0xffff0000));
		}
	}
}
