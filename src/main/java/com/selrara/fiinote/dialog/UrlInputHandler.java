/*
 * Backs the text prompt for opening a URL. bindView prefills the field from the clipboard. confirm
 * either opens a local file directly or starts a UrlDownloadTask under a progress dialog, whose
 * cancel button shares one NetworkState with the task.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.DownloadResult;

import java.io.File;

final class UrlInputHandler implements TextInputHandler {
	private final Context context;
	UrlInputHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public final void confirm(View v) {
		String url = ((EditText) v.findViewById(R.id.editValue)).getText().toString().trim();
		if (url.length() == 0) return;

		// A file: URL is stripped to its path, which must be absolute and exist, or the tap does
		// nothing.
		if (url.toLowerCase().startsWith("file:")) {
			url = AppUtils.stripFilePrefix(url);
			if (url.length() == 0 || url.charAt(0) != '/' || !new File(url).exists()) return;
		}

		// A local path is opened directly.
		if (url.charAt(0) == '/') {
			File f = new File(url);
			if (f.exists()) {
				// A zero-length local file is ignored without feedback.
				if (f.length() == 0) return;
				DownloadResult result = DownloadResult.fromName(url);
				try {
					// Errors while opening a local file are swallowed.
					UrlDialog.openItem(context, result, null);
				} catch (Exception e) {}
				return;
			}
		}
		
		try {
			new java.net.URL(url);
		} catch (Exception e) {
			url = "http://" + url;
		}
			
		ProgressTaskDialog pd = new ProgressTaskDialog(context, R.string.prompt_processing, -1, null);
		final NetworkState flag = new NetworkState(context, false);

		// The positive button is labelled Cancel and sets the shared flag.
		pd.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.cancel), new CancelButtonListener(this, flag, pd));

		pd.setListener(new UrlDownloadTask(this, url, flag, context));

		pd.show();
	}

	@Override
	public final void bindView(View v) {
		EditText et = (EditText) v.findViewById(R.id.editValue);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		et.setHint("HTTP://");
		// A URL found on the clipboard is stored in AppSettings and preselected, so typing
		// replaces it.
		String url = UrlDialog.getClipboardUrl(context, false);
		if (url != null) {
			com.selrara.fiinote.fileops.AppSettings.setClipUrl(url);
			et.setText(url);
			et.selectAll();
		}
	}

	@Override
	public final void reset(View v) {}
}
