/*
 * Dialog for editing the symbol set. The editor starts with the cached symbols joined as text. OK
 * saves the edited text through SymbolSaveListener, and Cancel discards it. The HEX button opens a
 * prompt that inserts a character by its hex code. The HEX handler is attached after show, so
 * pressing that button does not close the dialog.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.SymbolCache;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.leftmenu.InsertMenu2;

public final class SymbolInputDialog {
	Context context;
	final EditText editor;
	ArticleTypeViewGroup articleTypeView;
	AlertDialog dialog;

	public SymbolInputDialog(final Context context, final ArticleTypeViewGroup articleTypeView) {
		this.context = context;
		this.articleTypeView = articleTypeView;
		// The symbol characters are read once here; later edits live only in the editor until OK
		// saves them.
		final char[] chars = SymbolCache.getInstance().getChars();

		final View rootView = ViewInflater.inflate3(context, R.layout.text);
		TextView tv = (TextView) rootView.findViewById(R.id.content);
		// The layout's content label is hidden, leaving only the edit field.
		tv.setVisibility(View.GONE);

		editor = (EditText) rootView.findViewById(R.id.editValue);
		editor.setLines(4);
		editor.setText(InsertMenu2.joinChars(chars));

		// The dialog is not cancelable, so only Cancel or OK close it, and both hide the keyboard
		// first.
		dialog = new AlertDialog.Builder(context).setView(rootView).setCancelable(false).setTitle("Symbols")
				.setNegativeButton(android.R.string.cancel, new SymbolCancelListener(this))
				.setPositiveButton(android.R.string.ok, new SymbolSaveListener(this, context, articleTypeView))
				.setNeutralButton("HEX", new NoOpHexListener(this)).create();
		// The soft keyboard is forced visible while the dialog is up.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	// Replaces the neutral button's handler so the dialog stays open after HEX is pressed.
	final void bindHexButton() {
		final Button hexButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		hexButton.setOnClickListener(new HexButtonClickListener(this));
	}

	public final void show() {
		// getButton works only after show. From API 8 the show listener binds the button; older
		// levels bind right after show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			dialog.setOnShowListener(new SymbolDialogShowListener(this));
		dialog.show();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			bindHexButton();
	}
}
