/*
 * Runs when the background image layout is closed: it shows the page settings layout again and
 * builds a new PageSettingsMenu over it, keeping the guide state of the menu that opened the image
 * layout.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;

final class BgImageCallback implements ScrollChecker {

    final BgImageClickListener bgImageListener;

    private final FiiNote note;
	BgImageCallback(BgImageClickListener bgImageListener, FiiNote editor) {
        this.bgImageListener = bgImageListener;
		this.note = editor;
	}
	
	@Override
	public final boolean canScroll(View v, boolean start) {
		
		note.scrollLayout.showContent(
				R.layout.nest_menu_skin_layout,
				false, true,
				null);

		new PageSettingsMenu(note, bgImageListener.menu.guideActive);

		return false;
	}
}
