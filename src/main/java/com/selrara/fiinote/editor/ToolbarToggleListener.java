package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.text.CheckboxSpan;

/**
 * Click handler for a paragraph toolbar button that moves the current line down when the paragraph
 * is selected. If selection fails it closes top menu 0 instead.
 */
final class ToolbarToggleListener implements View.OnClickListener
    {
    	final FiiNoteBase base;
    	private final CheckboxSpan helper;
    	private final View view;

		ToolbarToggleListener(FiiNoteBase ibase, CheckboxSpan ihelper,View v) { base=ibase; helper=ihelper; view=v; }
		
		@Override
		public final void onClick(View v)
		{
			// Selection uses the view given at construction, not the clicked view v.
			if( helper.selectParagraph(view) )
			{
				base.editor.textInput.moveLineDown();
			}
			else
			{
				base.topMenu.hideIfCurrent(0);
			}
		}
	
    }
