/*
 * Positive-button handler of the file association dialog; it reads the trimmed field text as a
 * MIME type for the extension and updates ShareIn's file handler.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.io.AppUtils;

final class FileAssociationConfirmListener implements DialogInterface.OnClickListener {
	
	final FileAssociationDialog owner;

	private final FileAssociationCallback listener;
	private final ShareIn c;
	private final String ext;
	private final TextView tv;
	
	FileAssociationConfirmListener(FileAssociationDialog o, final TextView tv, final ShareIn c, String ext, FileAssociationCallback listener) {
		owner = o;

		this.tv = tv;
		this.c = c;
		this.ext = ext;
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(tv);
		final String tmpl = tv.getText().toString().trim();
		// An empty field removes the association for ext instead of storing an empty type.
		if(tmpl.length() == 0) {
			c.fileHandler.removeType(ext);
			listener.onSuccess();
		} else {
			// expects a MIME type of the form type/subtype
			final int slash = tmpl.indexOf('/');
			// Text is required on both sides of the first slash: "text/plain" passes, while
			// "text", "/plain" and "text/" get a toast and a failure report; only the first slash
			// is checked.
			if(slash == -1 || slash == 0 ||  slash == tmpl.length() - 1) {
				Toast.makeText(c, R.string.invalid_format, Toast.LENGTH_LONG).show();
				listener.onFailure();
			} else {
				c.fileHandler.setType(ext, tmpl);
				listener.onSuccess();
			}
		}
	}
};
