/*
 * Click handler that closes top menu 0 and then opens a link shape's target. The steps match
 * OpenImageDialogListener: a suffix goes to openFile, otherwise the prefix path is tried as given
 * and then under the attach directory, and is imported if found.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.core.shape.LinkShape;

import java.io.File;

final class ViewImageClickListener implements android.view.View.OnClickListener
    {
			final FiiNoteBase base;
			private final LinkShape item;

			ViewImageClickListener(FiiNoteBase ibase,LinkShape iitem){ base=ibase; item=iitem; }
			
			@Override
			public final void onClick(View v)
			{
				base.topMenu.hideIfCurrent(0);
				
    			// The suffix check comes first, and when it succeeds the method returns without
    			// looking for a file.
    			String ext=LinkShape.extractSuffix(item.target);
    			if( ext!=null )
    			{
    				base.menuHandler.openFile(ext); return;
    			}
    			
    			File sdimg = new File(LinkShape.extractPrefix(item.target));
    			if( !sdimg.exists() ){
    				sdimg = new File(AppSettings.currentHint.getAttachDir(), LinkShape.extractPrefix(item.target));
    			}
    			// When neither path exists the click ends after closing the menu.
    			if( sdimg.exists()){
    				base.menuHandler.importFile(sdimg);   
    			}
			}
    }
