/*
 * Confirm handler for the HEX prompt: it parses up to four hex digits and inserts the matching
 * character at the symbol editor's cursor. The reset and bind steps do nothing.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class HexInputCallback implements TextInputHandler {
	final HexButtonClickListener hexButtonClickListener;

	HexInputCallback(final HexButtonClickListener hexButtonClickListener) {
		this.hexButtonClickListener = hexButtonClickListener;
	}

	@Override
	public final void confirm(final View rootView) {
		final String UNICODE = ((EditText) rootView.findViewById(R.id.editValue)).getText().toString().trim();
		// Four digits keep a positive value within one char; e.g. "263A" parses to 9786.
		if (UNICODE.length() > 4) {
			Toast.makeText(hexButtonClickListener.symbolInputDialog.context, R.string.invalid_format, Toast.LENGTH_LONG).show();
			return;
		}
		int code;
		try {
			code = Integer.parseInt(UNICODE, 16);
		} catch (Exception e) {
			Toast.makeText(hexButtonClickListener.symbolInputDialog.context, R.string.invalid_format, Toast.LENGTH_LONG).show();
			return;
		}
		int pos = hexButtonClickListener.symbolInputDialog.editor.getSelectionEnd();
		// With no selection the editor reports -1, so the character goes at the start instead.
		if (pos == -1)
			pos = 0;
		hexButtonClickListener.symbolInputDialog.editor.getText().insert(pos, String.valueOf((char) code));
	}

	@Override
	public final void reset(final View rootView) {
	}

	@Override
	public final void bindView(final View rootView) {
	}
}
