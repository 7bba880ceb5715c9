/*
 * Copies every existing file in the owner's attachmentPaths into the current note's attachment
 * folder in the background, keeping each file name. If all copies succeed, it then pastes the
 * pending copied page into that note, passing the note's id and storage.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

final class AttachmentCopyTask implements BackgroundTask
{
	AttachmentCopyTask(ClipHelper clipHelper){
		owner=clipHelper;
	}
	final ClipHelper owner;

	@Override
	public Object runInBackground(){

		NoteFile ht=AppSettings.currentHint;
		if (ht != null) {
			if(owner.attachmentPaths != null){
				File noteDir = new File(ht.getAttachDir());
				noteDir.mkdirs();
				for (String path:owner.attachmentPaths) {
					File source=new File(path);
					if(source.exists()){
						try {
							AppUtils.copyFile(source, new File(noteDir, source.getName()),false);
						} catch (Exception e) {
							// Stops at the first failed copy and reports false, so nothing is
							// pasted. Missing source files are skipped without failing.
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onResult(Object result){
		NoteFile ht=AppSettings.currentHint ;
		// The note is read again here because the current note may have been cleared while the
		// copy ran.
		if(ht!=null && Boolean.TRUE.equals(result))
			owner.pasteClipItem(ht.noteId, ht.storage);

	}

}
