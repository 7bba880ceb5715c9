/*
 * Runs NoteManager.moveNotes off the UI thread for PageLockDialog, passing the chosen page paths,
 * the old and new passwords and the hint. On the result it clears the page cache, closes the
 * dialog and reloads the list, showing a partial-success toast when the result is null or false.
 */
package com.selrara.fiinote.dialog;

import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.cache.PageCache;

final class PageLockTask implements BackgroundTask {
	final PageLockDialog owner;
	private final String oldPassword;
	private final String newPassword;
	private final String hint;

	PageLockTask(PageLockDialog presenter, String oldPassword, String newPassword, String hint) {
		this.owner = presenter;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.hint = hint;
	}

	@Override
	public final Object runInBackground() {
		return NoteManager.moveNotes(owner.activity, owner.syncSession, owner.pagePaths, oldPassword, newPassword, hint);
	}

	@Override
	public final void onResult(Object result) {
		Boolean success = (Boolean) result;
		PageCache.getInstance().clearSlots();
		owner.dialog.dismiss();
		((BrowserActivity) owner.activity).reloadAdapter(true, true);
		if (success == null || !success.booleanValue()) {
			Toast.makeText(owner.activity, R.string.prompt_part_success, Toast.LENGTH_LONG).show();
		}
	}
}
