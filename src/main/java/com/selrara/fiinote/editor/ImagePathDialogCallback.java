/*
 * Callback for the frame-name input dialog: bindView fills the text field, confirm writes the
 * trimmed text into the shape's target, and reset does nothing. A confirmed change marks the
 * document dirty, redraws the page bitmap and schedules a history save.
 */
package com.selrara.fiinote.editor;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.dialog.TextInputHandler;
import com.selrara.fiinote.core.shape.LinkShape;

final class ImagePathDialogCallback implements TextInputHandler
    {
				final ImageFrameClickListener owner;
				private final LinkShape item;
		
				ImagePathDialogCallback(ImageFrameClickListener iowner,LinkShape iitem){ owner=iowner; item=iitem; }

				@Override
				public final void confirm(View view)
				{
					// The edit is applied only while the editor is not saving, the frame is still
					// in the current document, and both colorIndex and lineWidth are zero; any
					// other case drops the input silently.
					if( !owner.base.isSaved && AppSettings.currentHint.document.contains(item) && item.colorIndex==0 && item.lineWidth==0 ) 
			   		{
			  			// The shape's style is recorded before target changes, so the recorded
			  			// state is the one before this edit.
			  			owner.base.toolHandler.recordNodeStyle(item,null);
			  			item.target = ((EditText)view.findViewById(R.id.editValue)).getText().toString().trim();
			  			
			  			// Input that is empty after trimming, e.g. three spaces, is stored as null
			  			// rather than as an empty string.
			  			if( item.target.length()==0 ) item.target=null;
			   			
			   			AppSettings.currentHint.document.markDirty(); owner.base.editor.pageView.refreshBitmap(); owner.base.historyHolder.scheduleSave();
			   		}
				}

				/**
				 * The field shows the current target, or the tap_to_add_image text when there is
				 * none.
				 */
				@Override
				public final void bindView(View view)
				{
					((EditText)view.findViewById(R.id.editValue)).setText( item.target==null ? owner.base.getString(R.string.tap_to_add_image) : item.target );
				}

				/**
				 * Nothing is done on reset; the field keeps what was typed.
				 */
				@Override
				public final void reset( View view ) {}	
    }
