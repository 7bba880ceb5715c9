/*
 * Hides its command bar on click, passing the bar's own current menuId so that the id check in
 * hideIfCurrent matches.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class CommandBarClickListener implements android.view.View.OnClickListener {

	final CommandBar bar;

	CommandBarClickListener(CommandBar bar) {
		this.bar = bar;
	}

	@Override
	public final void onClick(View v) {
		bar.hideIfCurrent(bar.menuId);
	}
}
