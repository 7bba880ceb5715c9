/*
 * Negative-button handler for the image-frame alert built by ImageFrameClickListener; any click
 * just cancels that dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
    {
				final ImageFrameClickListener owner;
				
				CancelClickListener(ImageFrameClickListener iowner){ owner=iowner; }			
				
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			
    }
