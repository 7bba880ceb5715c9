/*
 * Multi-select dialog for editing the shortcut list kept by ShortcutCache. The constructor fills
 * an adapter from the cache's lines and builds the dialog with placeholder button handlers. Once
 * the dialog appears, setupListeners switches the list to multiple choice and replaces each
 * button's click handling. Each button does one of two things, depending on whether any row is
 * checked. Every edit is applied to the adapter, the cache and the article type menu together.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;

public final class ShortcutListDialog {
	/**
	 * These package fields are shared with the button and item listeners, which reach the dialog,
	 * its list and the menu through them.
	 */
	Context context;
	ArticleTypeViewGroup articleTypeView;
	AlertDialog dialog;

	public ShortcutListDialog(final Context context, final ArticleTypeViewGroup articleTypeView) {
		this.context = context;
		this.articleTypeView = articleTypeView;
		final String[] lines = ShortcutCache.getInstance().getLines();
		final FiiSpannableStringBuilder[] items = new FiiSpannableStringBuilder[lines.length];
		for (int i = 0; i < items.length; ++i)
			items[i] = ShortcutCache.toStyledText(lines[i], false);

		final ArrayAdapter<FiiSpannableStringBuilder> lvAdapter = new ArrayAdapter<FiiSpannableStringBuilder>(context,
				android.R.layout.select_dialog_multichoice);
		for (final FiiSpannableStringBuilder item : items)
			lvAdapter.add(item);

		// Each button needs a listener here for the builder to create it; the working handlers are
		// attached in setupListeners.
		dialog = new AlertDialog.Builder(context).setTitle(R.string.shortcuts).setAdapter(lvAdapter, new ShortcutDialogNoOpListener(this))
				.setPositiveButton(R.string.add_tag, new ShortcutAddNoOpListener(this)).setNeutralButton("Macro", new ShortcutMacroNoOpListener(this))
				.setNegativeButton(android.R.string.cancel, new ShortcutCancelNoOpListener(this)).setCancelable(true).create();
	}

	static int countChecked(final DialogInterface dialog) {
		final ListView list = ((AlertDialog) dialog).getListView();
		// The checked-count call varies by platform level: getCheckedItemCount from API 11,
		// checked ids from API 8, and getCheckItemIds below that.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? list.getCheckedItemCount()
				: Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? list.getCheckedItemIds().length : list.getCheckItemIds().length;
	}

	final void setupListeners() {
		final ListView list = dialog.getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setOnItemClickListener(new ShortcutItemClickListener(this));
		final Button removeOrAddBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Setting a View click listener replaces the dialog's own button handling, which would
		// dismiss it, so the dialog stays open between actions.
		removeOrAddBtn.setOnClickListener(new ShortcutRemoveOrAddListener(this));
		final Button moveUpOrResetBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		moveUpOrResetBtn.setOnClickListener(new ShortcutMoveUpOrResetListener(this));
		final Button moveDownOrCancelBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		moveDownOrCancelBtn.setOnClickListener(new ShortcutMoveDownOrCancelListener(this));
	}

	public final void show() {
		// Buttons exist only after show. From API 8 the show listener runs setup; older levels run
		// it right after show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			dialog.setOnShowListener(new ShortcutDialogShowListener(this));
		dialog.show();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			setupListeners();
	}
}
