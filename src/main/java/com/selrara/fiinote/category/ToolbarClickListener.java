/*
 * Handles toolbar clicks by asking the CategoryPanel's host activity to refresh. FiiNote reloads
 * its page, CalendarActivity redraws, and BrowserActivity gets a refresh request.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ToolbarClickListener implements View.OnClickListener {

	final CategoryPanel owner;

	ToolbarClickListener(CategoryPanel cp) {
		this.owner = cp;
	}

	@Override
	public final void onClick(View v) {
		// Any other activity type falls through every branch, so the click has no effect there.
		if (this.owner.activity instanceof FiiNote) {
			((FiiNote) this.owner.activity).reloadPage();
		} else if (this.owner.activity instanceof CalendarActivity) {
			((CalendarActivity) this.owner.activity).redrawView();
		} else if (this.owner.activity instanceof BrowserActivity) {
			((BrowserActivity) this.owner.activity).onRefreshRequested();
		}
	}

}
