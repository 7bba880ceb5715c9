/*
 * Starts a copy to a previously chosen option once the user confirms a dialog. The option index is
 * fixed when the listener is built, so the button index passed to onClick is not used, and each
 * click copies to the same target.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

final class OptionClickListener implements DialogInterface.OnClickListener
{

	final CopyConfirmListener owner;
	private final Context context;
	private final NoteIndex store;
	private final String path;
	private final String[] options;
	private final int which;
	private final String[] extras;

	OptionClickListener(CopyConfirmListener listener, Context context, NoteIndex noteindex, String path, String[] options, int which, String[] extras)
	{
		super();
		owner = listener;
		this.context = context;
		store = noteindex;
		this.path = path;
		this.options = options;
		this.which = which;
		this.extras = extras;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		NoteManager.startCopy(context, store, path, options[which], extras);
	}
}
