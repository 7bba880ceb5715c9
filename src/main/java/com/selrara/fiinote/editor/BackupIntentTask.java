/*
 * Runnable that fires the custom backup intent and then closes the activity. With folders, it adds
 * the joined folder list, the app name and URI read permission. With null folders, it sends the
 * intent with only its flags. A launch that throws shows a dialog naming the helper package and
 * leaves the activity open.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ScrollSettleListener;
import com.selrara.fiinote.dialog.Dialogs;

final class BackupIntentTask implements Runnable {

	private final String[] folders;
	private final Activity activity;

	BackupIntentTask(String[] strings, Activity activity) {
		folders = strings;
		this.activity = activity;
	}

	public final void run() {
		Intent intent = new Intent("com.selrara.action.BACKUP");
		if (folders != null) {
			// setFlags replaces every flag set before it, so the read-permission grant has to be
			// added after this call.
			intent.setFlags(346587136);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("FIIBACKUP_FOLDERS", ActivityResultHandler.joinFolders(folders));
			intent.putExtra("FIIBACKUP_DESC", activity.getString(R.string.app_name));
		} else {
			intent.setFlags(338198528);
		}

		try {
			activity.startActivity(intent);
			if (activity instanceof ScrollSettleListener) {
				((ScrollSettleListener) activity).onScrollSettled();
			}

			activity.finish();
		} catch (Exception e) {
			// The backup helper app is not installed
			Dialogs.showNeedAppDialog(activity, activity.getString(R.string.app_cloud_helper), "com.selrara.fiibackup");
		}
	}
}
