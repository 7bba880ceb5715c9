/*
 * Click handler that sets the drawing color from a shape's strokeIndex, then closes top menu 0 and
 * re-applies the current input mode.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.core.shape.PolyShape;

final class ColorChangeListener implements android.view.View.OnClickListener
	{
		final FiiNoteBase base;
		private final PolyShape entry;
		
		ColorChangeListener(FiiNoteBase ibase,PolyShape ientry){ base=ibase; entry=ientry; }
		
		@Override
		public final void onClick(View v)
		{
			// The mask keeps only the low 24 bits, e.g. 0x80FF0000 becomes 0xFF0000.
			base.editor.drawManager.setSelectedColor( entry.strokeIndex & 0xffffff);
			
			base.topMenu.hideIfCurrent(0); base.onModeChanged(base.inputType, true);
		}
	
	}
