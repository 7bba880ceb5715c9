/*
 * Stores the chosen paper-size spinner position as the paper index, so positions must line up with
 * the paper_size array the panel fills the spinner from. In the note editor the view is
 * invalidated first so it gets redrawn.
 */
package com.selrara.fiinote.leftmenu;

import static com.selrara.fiinote.fileops.AppSettings.setPaperIndex;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.selrara.fiinote.editor.FiiNote;

final class PageSizeSelectionListener implements OnItemSelectedListener {
	final PageLayoutPanel panel;
	private final Activity activity;

	PageSizeSelectionListener(PageLayoutPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(activity instanceof FiiNote)
			((FiiNote)activity).editor.invalidate();
		setPaperIndex(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
