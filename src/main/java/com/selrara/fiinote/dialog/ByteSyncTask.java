/*
 * Requests a group page for one session in the background, then picks the next dialog on the UI
 * thread from the integer result. A 999 result asks for a new login, a cancelled request reopens
 * UrlDialog in editing mode, and any other nonzero code shows an error dialog with retry. A zero
 * result shows the space usage and asks to create the note link.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.sync.GroupPageResponse;

final class ByteSyncTask implements BackgroundTask {		
	
	final UrlDialog owner;
	
	/**
	 * Shared with ProgressCancelListener, which sets cancelled when the user presses cancel.
	 */
	private final NetworkState task;
	
	private final long sessionId;
	
	ByteSyncTask(UrlDialog owner, long sessionId, NetworkState task) {
		this.owner = owner;
		this.sessionId = sessionId;
		this.task = task;
	}
	
	public final Object runInBackground() {					
		return GroupPageResponse.requestGroupPage(sessionId, new byte[8], task);
	}
	
	public final void onResult(Object result) {
				
		// result must be a non-null Integer, since it is unboxed in each comparison below.
		final Integer code = (Integer)result;

		// Tested before cancellation, so 999 still leads to the login dialog even after cancel was
		// pressed.
		if(code == 999) {
			Toast.makeText(owner.note, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
			AccountLoginDialog.show5(owner.note, 1);
			return;
		}

		// A cancelled request ignores any other code and reopens the editing dialog.
		if(task.cancelled) {
			new UrlDialog(owner.note, null).show8();
			return;
		}

		if(code != 0) {
			new AlertDialog.Builder(owner.note).setPositiveButton(android.R.string.ok, new ErrorOkListener(this)).setNegativeButton(R.string.retry, new RetryByteListener(this, sessionId)).setOnCancelListener(new ImportCancelListener(this)).setCancelable(true).setTitle(R.string.prompt).setMessage(R.string.prompt_err_network).show();
			return;
		}

		final SyncState syncState = SyncState.getInstance();
		int usage, quota;

		// quota and used are copied under the shared lock; a zero quota becomes 50*1024, so
		// spaceUsage never divides by zero.
		synchronized(syncState.lock) {			
			quota = syncState.quota;
			usage = syncState.used;
			if(quota == 0) {
				quota = 50*1024;
			}
		}

		Dialogs.showConfirmDialog(owner.note, R.string.prompt, UrlDialog.spaceUsage(owner.note, usage, quota), 
				R.string.create_note_url, new ImportOkListener(this) 
		);			
	}
}
