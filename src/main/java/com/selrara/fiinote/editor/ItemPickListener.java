package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.core.shape.PolyShape;

 /**
  * Click handler that sets the draw manager's selected color to the stored shape's full, unmasked
  * strokeIndex.
  */
 final class ItemPickListener implements android.view.View.OnClickListener
     {
    	        final FiiNoteBase base;
			    private final PolyShape entry;

				ItemPickListener(FiiNoteBase ibase,PolyShape ientry){ base=ibase; entry=ientry; }
			
				@Override
				public final void onClick(View v)
				{
					// Only the color changes here; menus and input mode are left as they are.
					base.editor.drawManager.setSelectedColor(entry.strokeIndex);
				}

     }
