/*
 * Generic dialog with an optional description, an edit field with a set line count, OK and Cancel,
 * and an optional reset button. A TextInputHandler fills the field through bindView when the
 * dialog is built. OK routes to the handler's confirm and the reset button to reset; Cancel only
 * closes. Construct the dialog, then call show().
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.ViewInflater;

public final class TextInputDialog {

	protected AlertDialog dialog;

	public TextInputDialog(final Context context, final String title, final int description, final int lines, final String resetLabel, final TextInputHandler handler) {
		final View dialogView = ViewInflater.inflate3(context, R.layout.text);
		// A description of 0 means no string resource, so the description text view is hidden.
		if (description == 0) {
			((TextView) dialogView.findViewById(R.id.content)).setVisibility(View.GONE);
		} else {
			((TextView) dialogView.findViewById(R.id.content)).setText(description);
		}
		final EditText editText1 = (EditText) dialogView.findViewById(R.id.editValue);
		editText1.setLines(lines);
		// A single-line field has its text centred vertically.
		if (lines == 1) {
			editText1.setGravity(Gravity.CENTER_VERTICAL);
		}
		handler.bindView(dialogView);
		AlertDialog.Builder b = new AlertDialog.Builder(context).setView(dialogView).setCancelable(false).setTitle(title)
				.setNegativeButton(android.R.string.cancel, new TextCancelListener(this, editText1))
				.setPositiveButton(android.R.string.ok, new TextOkListener(this, editText1, handler, dialogView));
		// A null resetLabel leaves out the neutral button, so reset is never called.
		if (resetLabel != null) {
			b = b.setNeutralButton(resetLabel, new TextNeutralListener(this, editText1, handler, dialogView));
		}
		dialog = b.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public final void show() {
		dialog.show();
	}
}
