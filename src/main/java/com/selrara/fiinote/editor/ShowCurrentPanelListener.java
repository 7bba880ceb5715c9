/*
 * Click handler that opens the input menu, anchored at the top menu's cancelView when inputType is
 * 3 and with a null anchor in every other mode.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ShowCurrentPanelListener implements android.view.View.OnClickListener
    {
		final FiiNoteBase base;
		
		ShowCurrentPanelListener(FiiNoteBase ibase) { base=ibase;}
		
		@Override
		public final void onClick(View v)
		{
			base.showInputMenu(base.inputType == 3 ? base.topMenu.cancelView : null);
		}
		
    }
