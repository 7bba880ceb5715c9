/*
 * Confirm action for the delete-all prompt: through its owner's base it hides the prompt bar and
 * clears the whole page view.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ConfirmDeleteListener implements View.OnClickListener
    {
    	final DeleteAllClickListener owner;
    	
		ConfirmDeleteListener(DeleteAllClickListener iowner) { owner=iowner; }
		@Override
		public final void onClick( View v ) { owner.base.promptBar.hideBar(); owner.base.editor.pageView.clearAll();  }
    }
