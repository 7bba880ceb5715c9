/*
 * Click handler for an image frame shape, closing top menu 0 first. A frame with no image (either
 * colorIndex or lineWidth zero) gets a name input dialog whose result goes to
 * ImagePathDialogCallback. A frame with an image gets a cancelable alert whose open, remove and
 * cancel buttons go to OpenImageDialogListener, RemoveImageDialogListener and CancelClickListener.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TextInputDialog;
import com.selrara.fiinote.core.shape.LinkShape;

final class ImageFrameClickListener implements android.view.View.OnClickListener
    {
				final FiiNoteBase base;
				private final LinkShape item;
				
				ImageFrameClickListener(FiiNoteBase ibase,LinkShape iitem){ base=ibase; item=iitem; }
			
				@Override
				public final void onClick(View v)
				{
					base.topMenu.hideIfCurrent(0);
					
			   		// If even one of the two fields is zero the frame counts as empty, and the
			   		// method returns after showing the input dialog.
			   		if( item.colorIndex==0 || item.lineWidth==0 )
			   		{
			   			(new TextInputDialog(base,base.getString(R.string.name),0,1,null,new ImagePathDialogCallback(this,item))).show();  return;
			   		}
			   		
			   		(new AlertDialog.Builder(base)).
            			setNeutralButton(R.string.open, new OpenImageDialogListener(this,item)).setPositiveButton(R.string.remove, new RemoveImageDialogListener(this,item)).setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).
					 	setCancelable(true).setTitle(R.string.prompt).setMessage(R.string.remove_image_from_frame).show();
				}
    }
