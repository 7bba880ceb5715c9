/*
 * Wires the side menu's page-layout controls to their listeners and sets each start state from the
 * stored settings. The controls are the crash-log item, the page-breaks toggle with its label, the
 * paper-size spinner and the PDF output spinner.
 */
package com.selrara.fiinote.leftmenu;

import static com.selrara.fiinote.fileops.AppSettings.load;
import static com.selrara.fiinote.io.AppUtils.setEnabledAlpha;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.AutoListAdapter;

public final class PageLayoutPanel {
	ImageView pageBreaksToggle;

	public PageLayoutPanel(Activity activity) {
		activity.findViewById(R.id.crash_log).setOnClickListener(new CrashLogSender(this, activity));
		PageBreaksToggleListener cb = new PageBreaksToggleListener(this, activity);
		pageBreaksToggle = (ImageView)activity.findViewById(R.id.set_page_breaks);
		pageBreaksToggle.setOnClickListener(cb);
		activity.findViewById(R.id.set_page_breaks_txt).setOnClickListener(cb);
		pageBreaksToggle.setSelected(load(activity).showPageBreaks);

		Spinner spinner = (Spinner)activity.findViewById(R.id.page_size);
		spinner.setAdapter(new AutoListAdapter(activity,
				R.layout.spinner_list_item, android.R.id.text1,
				activity.getResources().getStringArray(R.array.paper_size)));
		spinner.setSelection(load(activity).paperIndex);
		spinner.setOnItemSelectedListener(new PageSizeSelectionListener(this, activity));

		spinner = (Spinner)activity.findViewById(R.id.pdf_output);
		spinner.setAdapter(new AutoListAdapter(activity, R.layout.spinner_list_item, android.R.id.text1, activity.getResources().getStringArray(R.array.pdf_list)));
		// The PDF spinner encodes two settings in one index: 0 when the reference line is off, 1
		// when it is on without text reflow, and 2 when both are on. PdfOutputSelectionListener
		// decodes the same mapping.
		spinner.setSelection(!load(activity).showPdfRefline? 0 : (load(activity).textReflow ? 2 : 1));
		// The page-break toggle and its label are dimmed whenever the PDF reference line is on.
		setEnabledAlpha(pageBreaksToggle, !load(activity).showPdfRefline);
		setEnabledAlpha(activity.findViewById(R.id.set_page_breaks_txt), !load(activity).showPdfRefline);
		spinner.setOnItemSelectedListener(new PdfOutputSelectionListener(this, activity));
	}
}
