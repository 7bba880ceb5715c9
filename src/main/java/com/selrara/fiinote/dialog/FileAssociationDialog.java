/*
 * Builds a non-cancelable dialog where the user types a MIME type for a file extension, with ext
 * put in place of %s in the title. The "more" button opens TemplateChooserClickListener's list of
 * all known types, which fills the same text field. OK and Cancel go to the confirm and cancel
 * listeners, and each of them reports to the callback.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.layout.ViewInflater;

public final class FileAssociationDialog {
	
	private final AlertDialog dialog;
	
	public FileAssociationDialog(final ShareIn c, String ext, String template, FileAssociationCallback listener) {
		final View v = ViewInflater.inflate3(c, R.layout.dlg_template);
		
		final Button btn = (Button)v.findViewById(R.id.templates);
		btn.setText(R.string.more_);
		
		final TextView tv = (TextView)v.findViewById(R.id.name);
		// The visible-password variation turns off suggestions and autocorrect while a type is
		// typed.
		tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		btn.setOnClickListener(new TemplateChooserClickListener(this, c, c.fileHandler.getAllTypes(), tv));
		
		// A null template leaves the field as the layout defines it.
		if(template != null) {
			tv.setText(template);
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(c)
		.setTitle(c.getString(R.string.file_association_).replace("%s", ext))
		.setView(v).setCancelable(false)
		.setPositiveButton(android.R.string.ok, new FileAssociationConfirmListener(this, tv, c, ext, listener))
		.setNegativeButton(android.R.string.cancel, new FileAssociationCancelListener(this, tv, listener));
		// Creates the dialog here so its window can be set up before show().
		dialog = builder.create();
		// Keeps the soft keyboard up when the dialog appears; both button listeners hide it again.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public final void show() {
		dialog.show();
	}
}
