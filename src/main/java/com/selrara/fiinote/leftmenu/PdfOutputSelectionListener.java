/*
 * Turns a PDF output spinner choice into two settings and the matching control state. Position 0
 * clears the reference line, 1 sets it without text reflow, and 2 sets both. This mirrors the
 * mapping PageLayoutPanel uses at start-up, and the note editor is invalidated to redraw.
 */
package com.selrara.fiinote.leftmenu;

import static com.selrara.fiinote.fileops.AppSettings.setShowPdfRefline;
import static com.selrara.fiinote.fileops.AppSettings.setTextReflow;
import static com.selrara.fiinote.io.AppUtils.setEnabledAlpha;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

final class PdfOutputSelectionListener implements OnItemSelectedListener {
	final PageLayoutPanel panel;
	private final Activity activity;

	PdfOutputSelectionListener(PageLayoutPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if(activity instanceof FiiNote)
			((FiiNote)activity).editor.invalidate();

		setShowPdfRefline(position != 0);
		setTextReflow(position == 2);
		// The page-break toggle and its label are shown as enabled only at position 0.
		setEnabledAlpha(panel.pageBreaksToggle, position == 0);
		setEnabledAlpha(activity.findViewById(R.id.set_page_breaks_txt), position == 0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
