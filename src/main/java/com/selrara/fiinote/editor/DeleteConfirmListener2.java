package com.selrara.fiinote.editor;

import android.content.DialogInterface;

// The delete prompt's "empty trash" button: asks again before the trash is emptied
final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

	final FiiNote note;

	DeleteConfirmListener2(FiiNote fiinote) {
		note = fiinote;
	}

	public final void onClick(DialogInterface dialog, int which) {
		note.promptEmptyTrash();
	}
}
