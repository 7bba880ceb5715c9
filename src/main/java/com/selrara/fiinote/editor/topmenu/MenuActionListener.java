/*
 * Handles the input mode menu for the keyboard button. Item 0 switches to mode 1 and brings up the
 * soft keyboard if the active target is then 1. Item 1 switches to mode 2, and any other index to
 * mode 3. An encrypted note with no pendingSource gets the password dialog instead, and nothing
 * happens without a current note. Closing the menu clears the keyboard button's selected state.
 */
package com.selrara.fiinote.editor.topmenu;


import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class MenuActionListener implements ListMenuCallback {

	final TopMenuController owner;

	MenuActionListener(TopMenuController topMenuController) {
		this.owner = topMenuController;
	}

	@Override
	public final void onDismissed() {
		owner.keyboardButton.setSelected(false);
	}

	@Override
	public final void onItemSelected(int itemIndex) {
		if (AppSettings.currentHint != null) {
			if (AppSettings.currentHint.encrypted && AppSettings.currentHint.pendingSource == null) {
				new PasswordDialog(owner.editor, null, null, false).show7();
			} else {
				if (itemIndex == 0) {
					owner.editor.onModeChanged(1, true);
					if (owner.editor.activeTarget == 1) {
						owner.editor.editor.requestFocus();
						owner.editor.inputMethodManager.showSoftInput(owner.editor.editor, 0);
					}
				} else if (itemIndex == 1) {
					// Computed before onModeChanged, which may change activeTarget.
					final boolean callToggle = owner.editor instanceof FiiNote && (owner.editor.activeTarget == 0 || owner.editor.activeTarget == 1);

					owner.editor.onModeChanged(2, true);
					// Because of short-circuiting, showHandwriteHint runs only for a FiiNote in
					// target 0 or 1. If it is skipped or returns false, handwriteMode 4 shows the
					// selection controller.
					if (!callToggle || !((FiiNote) owner.editor).showHandwriteHint()) {
						final AppSettings settings = AppSettings.load(owner.editor);
						if (settings.handwriteMode == 4)
							owner.editor.editor.selectionController.show();
					}
				} else {
					owner.editor.onModeChanged(3, true);
				}
			}
		}
	}
}
