/*
 * Open-button handler of the image-frame alert. A target with a suffix is handed to openFile.
 * Otherwise the target's prefix is resolved as a path, first as given and then under the note's
 * attach directory, and is imported if found.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.core.shape.LinkShape;

import java.io.File;

final class OpenImageDialogListener implements DialogInterface.OnClickListener
    {
			final ImageFrameClickListener owner;
			private final LinkShape item;

			OpenImageDialogListener(ImageFrameClickListener iowner,LinkShape iitem){ owner=iowner; item=iitem; }
			
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				String ext=LinkShape.extractSuffix(item.target);
    			// A suffix takes priority, and the file path is then not checked at all.
    			if( ext!=null )
    			{
    				owner.base.menuHandler.openFile(ext); return;
    			}
    			
    			File sdimg = new File(LinkShape.extractPrefix(item.target));
    			// The fallback uses the File(parent, child) form, so the prefix is resolved inside
    			// the attach directory.
    			if( !sdimg.exists() ){
    				sdimg = new File(AppSettings.currentHint.getAttachDir(), LinkShape.extractPrefix(item.target));  
    			}
    			// If neither location exists, the click does nothing.
    			if( sdimg.exists()) {
    				owner.base.menuHandler.importFile(sdimg);   
    			}
			}
    }
