/*
 * Passes on a parent CancelCheck's cancel, and also cancels when this note's header under
 * TemplateManager.LOCK is missing or carries a timeStamp other than the captured one.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.SyncItemInfo;
import com.selrara.fiinote.transfer.CancelCheck;

final class CancelChecker implements CancelCheck{

	private final CancelCheck parent;
	private final TemplateManager account;
	private final SyncItemInfo note;
	
	CancelChecker(CancelCheck parent,TemplateManager account,SyncItemInfo note){
		this.parent=parent;
		this.account=account;
		this.note=note;
	}
	
	@Override
	public final boolean check() {
		if(parent.check())
			return true;
		// cancel once the note is gone or has changed
		synchronized(TemplateManager.LOCK){
			// Looking up and comparing under the shared lock keeps edits from changing the header
			// mid-check.
			NoteHeader existing=account.templates.get(note.dirName);
			if(existing == null || existing.timeStamp != note.timeStamp){
				return true;
			}
			return false;
		}
	}
	
}
