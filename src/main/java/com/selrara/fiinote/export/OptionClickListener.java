package com.selrara.fiinote.export;

import android.view.View;
import android.widget.CheckedTextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

/**
 * Toggles a CheckedTextView option by hand, flipping its checked state on each click, then starts
 * a PageLayoutTask through the shared processing guard so that the layout reads the new state.
 */
final class OptionClickListener implements View.OnClickListener
{
	final ExportPreviewDialog owner;
	OptionClickListener(final ExportPreviewDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(final View v) {
		CheckedTextView ctv=(CheckedTextView)v;
		ctv.setChecked(ctv.isChecked()==false);
		if(owner.processing==false)
		{
			owner.processing=true;
			new ProgressTaskDialog(owner.context, R.string.prompt_processing, -1,new PageLayoutTask(owner,owner.callback,owner.context)).show();
		}
	}
}
