package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.core.shape.PolyShape;

/**
 * Click handler that sets the draw manager's selected color to the stored shape's strokeIndex.
 */
final class ItemApplyListener implements android.view.View.OnClickListener
    {
			final FiiNoteBase base;
			private final PolyShape entry;
			
			ItemApplyListener(FiiNoteBase ibase,PolyShape ientry){ base=ibase; entry=ientry; }
			
			@Override
			public final void onClick(View v)
			{
				// All 32 bits are passed, unlike ColorChangeListener's masked value, and no menu
				// or mode is changed.
				base.editor.drawManager.setSelectedColor( entry.strokeIndex );
			}
    }
