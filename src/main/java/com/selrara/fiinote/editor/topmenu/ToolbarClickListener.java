/*
 * On click, hides the editor's prompt bar, then pastes through the editor's undo handler; the
 * clicked view itself is not used.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class ToolbarClickListener implements android.view.View.OnClickListener {

	final TopMenuController owner;

	ToolbarClickListener(TopMenuController topMenuController) {
		this.owner = topMenuController;

	}

	@Override
	public final void onClick(View v) {
		owner.editor.promptBar.hideBar();
		owner.editor.undoHandler.paste();
	}
}
