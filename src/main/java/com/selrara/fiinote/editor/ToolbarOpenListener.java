package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.PaintPool;

import com.selrara.fiinote.text.CheckboxSpan;

/**
 * Click handler for a paragraph toolbar button that opens the color picker when the paragraph is
 * selected. If selection fails it closes top menu 0 instead.
 */
final class ToolbarOpenListener implements View.OnClickListener
    {
		final FiiNoteBase base;
    	private final CheckboxSpan helper;
    	private final View view;

		ToolbarOpenListener(FiiNoteBase ibase, CheckboxSpan ihelper,View v) { base=ibase; helper=ihelper; view=v; }
		
		@Override
		public final void onClick(View v) 
		{
			if( helper.selectParagraph(view) )
			{
				// The picker starts at PaintPool.blackColor with value 255 as its last argument.
				base.scrollLayout.showColorPicker(1, PaintPool.blackColor, true, true, 255);
			}
			else
			{
				base.topMenu.hideIfCurrent(0);
			}
		}

    }
