/*
 * First stage of an export. In the background it totals how many progress steps the archive write
 * will take. On the result it opens a determinate progress dialog of that size and hands the same
 * files, path, shared-file map and message on to an ExportTask that does the writing. The total is
 * every regular file under each selected item plus every path in every set of the shared-file map,
 * which matches the one increment made per written entry.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

final class ExportPrepareTask implements BackgroundTask{
	final private File[] files;
	final private HashMap sharedFiles;
	final private Context context;
	private int count;
	final private String path;
	final private int messageRes;
	
	ExportPrepareTask(File[] files,HashMap sharedFiles,Context context,String path,int messageRes) {
		this.files = files;
		this.sharedFiles = sharedFiles;
		this.context = context;
		this.path = path;
		this.messageRes = messageRes;
	}
	
	@Override
	public Object runInBackground() {
		for(File file:files){
			count += TemplateArchive.countFiles(file); 
		}
		
		if(sharedFiles != null){
			java.util.Iterator it = sharedFiles.values().iterator();
			while(it.hasNext()){
				HashSet folder = (HashSet)it.next();
				count += folder.size();
			}
		}
		
		// onResult ignores this value; only the accumulated count is used.
		return true;
	}
	
	@Override
	public void onResult(Object result) {
		ProgressTaskDialog progress = new ProgressTaskDialog(context, R.string.prompt_processing, count, null);
		progress.setListener(new ExportTask(this, files, path,progress, sharedFiles, context, messageRes));
		progress.show();
	}
}
