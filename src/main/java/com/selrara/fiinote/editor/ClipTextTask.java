/*
 * Runs setPendingContent for a styled-text copy in the background, because it copies linked
 * attachment files. Afterwards it writes the pending state to tempNoteDir/clip/clip.ncl and shows
 * a save error or a copied/cut toast, with isOld picking copied.
 */
package com.selrara.fiinote.editor;

import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;

import java.util.HashSet;

final class ClipTextTask implements BackgroundTask
{
	ClipTextTask(ClipHelper clipHelper,HashSet attachments,String baseDir, FiiSpannableStringBuilder builder,boolean isOld){
		owner=clipHelper;
		this.attachments=attachments;
		this.path=baseDir;
		this.builder=builder;
		this.isCopy=isOld;
	}
	final ClipHelper owner;
	
	private final HashSet attachments;
	private final String path;
	private final FiiSpannableStringBuilder builder;
	private final boolean isCopy;

	@Override
	public Object runInBackground() {
		owner.setPendingContent(attachments,path, builder);
		return true;
	}

	@Override
	public void onResult(Object result) {
		// Writing comes after runInBackground, so the saved file already lists the copied
		// attachment paths.
		if(!owner.writeFile(AppSettings.load(owner.note).tempNoteDir+"clip/", AppSettings.load(owner.note).tempNoteDir+"clip/clip.ncl","clip"))
			Toast.makeText(owner.note, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		else{
			owner.note.showToast(isCopy?R.string.copied:R.string.cutted, Toast.LENGTH_LONG);
		}
	}

}
