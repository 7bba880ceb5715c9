/*
 * Click handler that opens the image source menu for a link shape, anchored at the top menu's
 * okView and passing the shape's fillStyle. For a frame that holds an image it first works out the
 * image file and suffix, and otherwise both are passed as null.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.core.shape.LinkShape;

final class OpenImageClickListener implements android.view.View.OnClickListener
    {
			final FiiNoteBase base;
			private final LinkShape item;
			
			OpenImageClickListener(FiiNoteBase ibase,LinkShape iitem){ base=ibase; item=iitem; }

			@Override
			public final void onClick(View v)
			{
				String ext=null;  java.io.File file=null; 
				
				// A target counts only when colorIndex and lineWidth are both nonzero as well.
				if( item.target!=null && item.colorIndex!=0 && item.lineWidth!=0 ) 
				{
					file = new java.io.File(LinkShape.extractPrefix(item.target));
					// If the prefix is not an existing path, it is retried joined as a string to
					// the note's attach directory.
					if( !file.exists() ) file = new java.io.File( AppSettings.currentHint.getAttachDir() + LinkShape.extractPrefix(item.target)); 
	    			                 	   				
	    			ext=LinkShape.extractSuffix(item.target);
				}
				
				FiiNoteBase.showImageSourceMenu(base, base.topMenu.okView, file, item.fillStyle, ext);
			}

    }
