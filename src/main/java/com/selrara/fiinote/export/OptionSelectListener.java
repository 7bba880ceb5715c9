package com.selrara.fiinote.export;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

/**
 * Starts a relayout whenever any option spinner selects an item: charset, paper size, resolution
 * or PDF output. It uses the shared processing guard. Clearing a selection does nothing.
 */
final class OptionSelectListener implements AdapterView.OnItemSelectedListener
{
	final ExportPreviewDialog owner;
	OptionSelectListener(final ExportPreviewDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view,final int position, final long id) {
		if(owner.processing==false)
		{
			owner.processing=true;
			new ProgressTaskDialog(owner.context, R.string.prompt_processing, -1,new PageLayoutTask(owner,owner.callback,owner.context)).show();
		}
	}
	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}
}
