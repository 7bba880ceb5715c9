package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class DeleteAllClickListener implements android.view.View.OnClickListener
     {
			final FiiNoteBase base;

			DeleteAllClickListener(FiiNoteBase ibase) {  base=ibase;}
			
			@Override
			public final void onClick(View v)
			{
				base.promptBar.hideBar(); base.editor.drawManager.selectAll();
            	base.editor.layoutCache.setMode(0);
            	base.editor.invalidate();
                
            	// With shapes on the page, the prompt bar then offers to delete them all, with a
            	// timeout argument of 5000.
            	if( AppSettings.currentHint.document.size > 0 ) base.promptBar.show(base.getString(R.string.prompt_delete_all), new ConfirmDeleteListener(this), 5000);
            }
     }
