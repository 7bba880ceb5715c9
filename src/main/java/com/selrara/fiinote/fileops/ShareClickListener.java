/*
 * Share button of the export result dialog. It builds an ACTION_SEND intent that carries the
 * archive at path as a file Uri stream, typed as generic binary with the file name as subject, and
 * starts it.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.R;

import java.io.File;

final class ShareClickListener implements DialogInterface.OnClickListener {
	final ExportTask owner;
	private final Context context;
	private final String path;
	
	ShareClickListener(ExportTask owner,String path,Context context) {
		this.owner = owner;
		this.path = path;
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra("FiiNote", true);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File file = new File(path);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareIntent.setType("application/octet-stream");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,file.getName());
		// If no app can take the intent or starting it throws, the user gets an error toast
		// instead of a crash.
		try {
			context.startActivity(shareIntent);
		} catch (Exception e) {
			Toast.makeText(context,R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}
}
