package com.selrara.fiinote.dialog;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.cache.PageCache;

/**
 * Saves the selected pages with the password off the UI thread. The result is null on success, ""
 * for failure with no hint, or else a hint string.
 */
final class PasswordTask implements BackgroundTask {		
	final PasswordDialog owner;
	private final String text;
	
	PasswordTask(PasswordDialog owner, String text) {		
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public final Object runInBackground() {								
		// The runner hands a throw on as null, which onResult reads as success, so a throw is
		// returned as a failure with no hint instead.
		try {
			return NoteManager.saveSelected(owner.activity, owner.note, owner.pageNames, text);	
		} catch (Throwable e) {
			return "";
		}
	}

	@Override
	public final void onResult(Object result) {		
		String err = (String)result;			
		// The page cache is cleared on both outcomes, so no slot keeps content from before the
		// attempt.
		PageCache.getInstance().clearSlots();
		if(err == null) {
			owner.dialog.dismiss();
			((BrowserActivity)owner.activity).reloadAdapter(true, true);
		}
		else {
			// An empty error string means no hint, so the hint line is hidden.
			if(err.length() == 0) {
				err = null;
			}
			owner.showHint(err);
			owner.showInvalidPassword();
		}
	}
}
