/*
 * Single-choice handler for the MIME type list. It copies the tapped entry into the type field and
 * closes the list; which indexes tmplList, the same array the list shows.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

final class TemplateChoiceListener2 implements DialogInterface.OnClickListener {
	
	final TemplateChooserClickListener owner;

	private final String[] tmplList;
	private final TextView tv;

	TemplateChoiceListener2(final TemplateChooserClickListener o, final TextView tv, final String[] tmplList) {
		owner = o;
		
		this.tv = tv;
		this.tmplList = tmplList;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		tv.setText(tmplList[which]);
		dialog.dismiss();
	}
};
