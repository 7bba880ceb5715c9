/*
 * Posted after a long main-menu swipe: swaps in the recent-pages layout, builds its view, settles
 * the menu over 250 ms and redraws both views.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.R;
import com.selrara.fiinote.leftmenu.RecentPagesView;

final class MenuOpenTask implements Runnable {
	final EdgeMenuHandle outer;

	MenuOpenTask(EdgeMenuHandle outer) {
		this.outer = outer;
	}

	public final void run() {
		outer.fiiNote.scrollLayout.showContent(R.layout.nest_menu_recent_layout, false, false, null);
		new RecentPagesView(outer.fiiNote, true);
		outer.settleMenu(250);
		outer.editorView.invalidate();
		outer.fiiNote.scrollLayout.invalidate();
	}
}
