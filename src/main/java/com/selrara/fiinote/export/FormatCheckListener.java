/*
 * Handles a switch between the html and txt radios. The crlf spinner is enabled only when html is
 * not checked, and then a relayout starts unless one is already running.
 */
package com.selrara.fiinote.export;

import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

final class FormatCheckListener implements RadioGroup.OnCheckedChangeListener{
	final ExportPreviewDialog owner;
	FormatCheckListener(final ExportPreviewDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
		this.owner.crlfSpinner.setEnabled(this.owner.htmlRadio.isChecked()==false);
		if(this.owner.processing==false)
		{
			this.owner.processing=true;
			new ProgressTaskDialog(this.owner.context, R.string.prompt_processing, -1,new PageLayoutTask(this.owner,this.owner.callback,this.owner.context)).show();
		}
	}
}
