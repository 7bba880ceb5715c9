package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.search.FindHelper;

final class CardClickListener implements View.OnClickListener {

	private final NoteItem item;

	final CategoryGrid owner;

	CardClickListener(CategoryGrid owner, NoteItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Secret and calendar cards clear lastPath and hide the bar before opening
		// activity-specific UI. Every other fixed entry selects its whole book.
		if ("##secret/".equals(item.fileName)) {
			owner.owner.listener.lastPath = null;
			owner.owner.listener.hideBar(true);
			if (owner.owner.activity instanceof BrowserActivity) {
				((BrowserActivity) owner.owner.activity).openPageMenu();
			} else {
				FindHelper.showSearchDialog(owner.owner.activity, "n5");
			}
		} else if ("##calendar/".equals(item.fileName)) {
			owner.owner.listener.lastPath = null;
			owner.owner.listener.hideBar(true);
			// For any other activity, a calendar click only clears the path and hides the bar.
			if (owner.owner.activity instanceof FiiNote) {
				((FiiNote) owner.owner.activity).showSecurityPrompt();
			} else if (owner.owner.activity instanceof BrowserActivity) {
				((BrowserActivity) owner.owner.activity).openCalendar();
			}
		} else {
			owner.owner.listener.selectBookAll(item.fileName);
		}

	}
}
