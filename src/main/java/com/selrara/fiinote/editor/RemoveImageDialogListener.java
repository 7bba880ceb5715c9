/*
 * Remove-button handler of the image-frame alert that clears the frame's image. It edits the shape
 * in place, then marks the document dirty, redraws the page bitmap and schedules a history save.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.core.shape.LinkShape;

final class RemoveImageDialogListener implements DialogInterface.OnClickListener
    {
			final ImageFrameClickListener owner;
			private final LinkShape item;
			
			RemoveImageDialogListener(ImageFrameClickListener iowner,LinkShape iitem){ owner=iowner; item=iitem; }
			
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				  // All five conditions must hold: not saving, the shape is still in the document,
				  // and colorIndex, target and lineWidth are all set.
				  if( !owner.base.isSaved && AppSettings.currentHint.document.contains(item) && item.colorIndex!=0 && item.target!=null && item.lineWidth!=0 ) 
				  {
				  	owner.base.toolHandler.recordNodeStyle(item,null);
				   	
				  	// Zeroing colorIndex and lineWidth makes the frame count as empty to
				  	// ImageFrameClickListener on its next click.
				  	item.colorIndex=0; item.lineWidth=0; item.target=null; item.fillStyle=0;
				   			
				   	AppSettings.currentHint.document.markDirty(); owner.base.editor.pageView.refreshBitmap(); owner.base.historyHolder.scheduleSave();
				  }
			}
    }
