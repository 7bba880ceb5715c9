/*
 * TextInputHandler that edits the ShortcutCache text. bindView fills the dialog's field with the
 * cached lines joined together. confirm stores the trimmed field text and reset stores null; both
 * then call refreshCallback with the dialog view.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.ShortcutCache;

final class TextInputCallback implements TextInputHandler {

	private final FiiNote note;
	private final View.OnClickListener refreshCallback;
	/**
	 * This field is null until bindView sets it. TextInputDialog calls bindView in its
	 * constructor, before OK can be pressed.
	 */
	private EditText editText;

	TextInputCallback(final FiiNote note, final View.OnClickListener refreshCallback) {
		this.note = note;
		this.refreshCallback = refreshCallback;
	}

	@Override
	public final void confirm(final View view) {
		ShortcutCache.getInstance().setText(note, editText.getText().toString().trim());
		refreshCallback.onClick(view);
	}

	@Override
	public final void bindView(final View view) {
		editText = (EditText) view.findViewById(R.id.editValue);
		final String joined = ShortcutCache.joinLines(ShortcutCache.getInstance().getLines());
		editText.setText(joined);
	}

	@Override
	public final void reset(final View view) {
		ShortcutCache.getInstance().setText(note, null);
		refreshCallback.onClick(view);
	}
}
