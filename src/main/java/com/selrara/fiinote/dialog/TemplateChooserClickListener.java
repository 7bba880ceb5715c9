/*
 * Opens a cancelable list of all known MIME types when the "more" button is tapped.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.editor.ShareIn;

final class TemplateChooserClickListener implements View.OnClickListener {
	
	final FileAssociationDialog owner;
	
	private final String[] tmplList;
	private final ShareIn c;
	private final TextView tv;
	
	TemplateChooserClickListener(final FileAssociationDialog o, final ShareIn c, final String[] tmplList, TextView tv) {
		owner = o;
		
		this.tmplList = tmplList;
		this.c = c;
		this.tv = tv;
	}
	
	@Override
	public final void onClick(View v) {
		// Passing -1 as the checked item shows the list with nothing preselected; tapping an entry
		// fills the type field through TemplateChoiceListener2.
		final AlertDialog.Builder b = new AlertDialog.Builder(c)
				.setSingleChoiceItems(tmplList, -1, new TemplateChoiceListener2(this, tv, tmplList))
				.setCancelable(true);
		final AlertDialog ad = b.create();
		// A touch outside the list also closes it and leaves the field unchanged.
		ad.setCanceledOnTouchOutside(true);
		ad.show();
	}
}
