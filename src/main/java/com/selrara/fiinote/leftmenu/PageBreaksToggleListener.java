/*
 * Flips the page-breaks toggle when it or its label is clicked, saves the new selected state as
 * the page-break setting, and invalidates the note editor so the change is redrawn.
 */
package com.selrara.fiinote.leftmenu;

import static com.selrara.fiinote.fileops.AppSettings.setShowPageBreaks;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;

final class PageBreaksToggleListener implements OnClickListener {
	final PageLayoutPanel panel;
	private final Activity activity;

	PageBreaksToggleListener(PageLayoutPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		panel.pageBreaksToggle.setSelected(!panel.pageBreaksToggle.isSelected());
		setShowPageBreaks(panel.pageBreaksToggle.isSelected());
		if(activity instanceof FiiNote)
			((FiiNote)activity).editor.invalidate();
	}
}
