/*
 * Runnable that asks the controller's menuGroup to lay itself out again and redraw.
 */
package com.selrara.fiinote.editor.topmenu;

final class MenuRefreshTask implements Runnable {

	final TopMenuController owner;

	MenuRefreshTask(TopMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.menuGroup.requestLayout();
		this.owner.menuGroup.invalidate();
	}

}
