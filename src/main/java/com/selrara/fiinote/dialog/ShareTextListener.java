/*
 * Shares the captured text as a plain-text ACTION_SEND intent started from the note activity.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

final class ShareTextListener implements DialogInterface.OnClickListener	{
	final UrlDialog owner;
	private final String text;
	private final FiiNote note;
		
	ShareTextListener(UrlDialog owner, String text, FiiNote note) {
		this.owner = owner;
		this.text = text;
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(Intent.ACTION_SEND);		
		intent.putExtra("FiiNote", true);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);		
		// If no app accepts the intent, or starting it fails in some other way, a long error toast
		// is shown instead.
		try {
			note.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(note, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}
}
