/*
 * Scrolls the new-book color strip so the card at index selected comes into view. NewBookDialog
 * posts it to run after layout, and it does nothing if the scroll view is missing.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class BookScrollRunnable implements Runnable {
	final NewBookDialog owner;
	private final View root;
	private final int selected;

	BookScrollRunnable(NewBookDialog owner,View root,int selected) {
		this.owner = owner;
		this.root = root;
		this.selected = selected;
	}

	@Override
	public void run() {
		HorizontalScrollView hsv = (HorizontalScrollView) root.findViewById(R.id.bookgrouphs);
		if(hsv != null) {
			// Each card counts as 65 units times the scale, so index 4 at scale 2 scrolls to x =
			// 520.
			hsv.scrollTo((int) (selected * 65 * AppSettings.scale), 0);
		}
	}
}
