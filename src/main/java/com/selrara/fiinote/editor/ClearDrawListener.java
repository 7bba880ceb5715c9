/*
 * Click handler that hides the prompt bar first and then clears everything on the editor's page
 * view.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ClearDrawListener implements View.OnClickListener
    {
    	final FiiNoteBase base;
    	
		ClearDrawListener(FiiNoteBase ibase){ base=ibase; }
		
		@Override
		public final void onClick(View v)
		{
			base.promptBar.hideBar(); base.editor.pageView.clearAll(); 
		}
    }
