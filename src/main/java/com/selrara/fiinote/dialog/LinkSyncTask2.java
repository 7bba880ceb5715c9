/*
 * Runs a link sync through the shared SyncThread in the background, then turns the ExportResponse
 * into the next dialog on the UI thread. A 999 code asks for a new login; null, cancellation or
 * code 6 reopen UrlDialog in editing mode; codes 0 and 998 open it showing the export URL. Any
 * other code shows an error dialog whose retry calls syncNow again. Each path that reopens
 * UrlDialog first calls SyncThread.signal, including the error dialog's OK and cancel.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.transfer.SyncThread;
import com.selrara.fiinote.sync.ExportResponse;

final class LinkSyncTask2 implements BackgroundTask {		
	
	final UrlDialog owner;
	
	private final NetworkState task;
	/**
	 * check is kept only so a retry can restart syncNow with the same setting.
	 */
	private final boolean check;
	private final ProgressTaskDialog prgDialog;
	
	LinkSyncTask2(UrlDialog owner, ProgressTaskDialog prgDialog, NetworkState task, boolean check) {						
		this.owner = owner;
		this.prgDialog = prgDialog;
		this.task = task;
		this.check = check;
	}

	@Override
	public final Object runInBackground() {		
		return SyncThread.getInstance().download(prgDialog, this.task);			
	}
	
	@Override
	public final void onResult(Object result) {
		ExportResponse response = (ExportResponse)result;				
		// Tested first, so 999 wins over cancellation; this path neither signals SyncThread nor
		// reopens UrlDialog.
		if(response != null && response.resultCode == 999) {
			Toast.makeText(owner.note, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
			AccountLoginDialog.show5(owner.note, 1);
		}
		else if(response == null || task.cancelled) {
			SyncThread.getInstance().signal();
			new UrlDialog(owner.note, null).show8();
		}
		else if(response.resultCode != 6) {				
			// 998 differs from 0 only by a partial-sync toast; both show the exported link with
			// share and copy buttons.
			if(response.resultCode == 0 || response.resultCode == 998) {										
				if(response.resultCode == 998) {
					Toast.makeText(owner.note, R.string.prompt_part_sync, Toast.LENGTH_LONG).show();
				}
				SyncThread.getInstance().signal();
				new UrlDialog(owner.note, response.exportUrl).show8();
			}
			else {							
				// OK cancels this dialog and so runs SyncCancelListener3; retry dismisses it and
				// starts a new sync.
				new AlertDialog.Builder(owner.note).setPositiveButton(
						android.R.string.ok,
						new OkClickListener(this))
						.setNegativeButton(R.string.retry,
								new RetryClickListener2(this, check)).setOnCancelListener(
								new SyncCancelListener3(this)).setCancelable(
										true).setTitle(R.string.prompt).setMessage(
												R.string.prompt_err_network).show();
			}					
		}
		else {					
			// Code 6 shows the same partial-sync toast as 998 but reopens the editing dialog
			// instead of the link.
			owner.note.showToast(R.string.prompt_part_sync, Toast.LENGTH_LONG);
			SyncThread.getInstance().signal();
			new UrlDialog(owner.note, null).show8();
		}
	}
}
