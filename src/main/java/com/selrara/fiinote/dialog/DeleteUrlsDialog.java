/*
 * Shows a three-item option list for deleting URLs: all of them, those before a cutoff 30 days
 * back, or the server page listing note URLs.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.io.AppUtils;

import java.util.Calendar;

final class DeleteUrlsDialog implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	private final TextView view;
	private final FiiNote note;
	private final String text;
	
	DeleteUrlsDialog(UrlDialog owner, TextView view, FiiNote note, String text) {
		this.owner = owner;
		this.view = view;
		this.note = note;
		this.text = text;
	}
	@Override
	public final void onClick(DialogInterface aDialog, int id) {
		AppUtils.hideKeyboard(view);
		// A tap at 10:42 gives 00:00:00 of the day 30 calendar days earlier. That Calendar labels
		// option 1 and also supplies its request time.
		Calendar c = Calendar.getInstance();
		// Start of the day 30 days ago.
		c.add(Calendar.DATE, -30);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// This order must match the index checks in DeleteUrlsChoiceListener; %s is replaced by
		// the formatted cutoff date.
		String[] options = new String[]{ note.getString(R.string.del_all_urls),
			note.getString(R.string.del_urls_before).replace("%s", com.selrara.fiinote.fileops.AppSettings.dateFormat.format(c.getTime())),
			note.getString(R.string.my_note_urls) };
		ArrayAdapter<String> items = new ArrayAdapter<String>(note, android.R.layout.select_dialog_item, options);
		// A back press and the Cancel button both lead to a reopened UrlDialog.
		new AlertDialog.Builder(note)
		   .setTitle(R.string.option)
		   .setAdapter(items, new DeleteUrlsChoiceListener(this, text, c, note))
		   .setCancelable(true)
		   .setOnCancelListener(new DeleteUrlsCancelListener(this, note))
		   .setNegativeButton(android.R.string.cancel, new DismissListener(this))
		   .show();
	}
}
