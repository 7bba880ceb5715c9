/*
 * When run, opens the default page on the owner's editor, casting it to FiiNote; any other editor
 * type throws ClassCastException.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.editor.FiiNote;

final class FiiNoteHideRunnable implements Runnable {

	final TopMenuController owner;

	FiiNoteHideRunnable(TopMenuController topMenuController) {
		this.owner = topMenuController;
	}

	@Override
	public final void run() {
		((FiiNote) owner.editor).openDefaultPage();
	}
}
