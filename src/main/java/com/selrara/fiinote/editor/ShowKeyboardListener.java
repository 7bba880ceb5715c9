/*
 * List-menu callback that switches the editor to input mode 5, closes top menu 0, and marks the
 * toolbar's select button when there is one. If the mode is then 3 with the text box visible, the
 * chosen index sets the handwrite-first setting, which decides between the selection controller
 * and the soft keyboard.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.fileops.AppSettings;

final class ShowKeyboardListener implements ListMenuCallback
    {
			final FiiNoteBase base;
			
			ShowKeyboardListener(FiiNoteBase ibase) { base=ibase; }

			@Override
			public void onDismissed() {}

			@Override
			public void onItemSelected(int index)
            {
				base.topMenu.hideIfCurrent(0); base.onModeChanged(5,false);
        		if(base.toolbarMenu.menuGroup.selectButton!=null) base.toolbarMenu.menuGroup.selectButton.setSelected(true);
				
        		// inputType is read after onModeChanged(5,false), so this sees the mode that call
        		// left behind.
        		if(base.inputType==3 && base.editor.textBoxManager.textBox.getVisibility()==View.VISIBLE)
        		{
        			AppSettings.setHandwriteFirst( index!=0 );
        			
        			// Index 0 turns handwrite-first off; any other index turns it on, and the
        			// value is read back from the loaded settings.
        			if( AppSettings.load((Context)null).handwriteFirst ){
        				base.editor.selectionController.show();
        			}
        			else{
        				// Posting to the text box runs the keyboard request later on the view's
        				// message queue, after the current event is done.
        				base.editor.textBoxManager.textBox.post(new ShowKeyboardRunnable(this));
        			}
        		}
            }
    }
