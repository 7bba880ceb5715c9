/*
 * Handles a choice from a list menu about adding an image or file. Choice 0 starts a capture,
 * choice 1 inserts an attachment, and every other value imports the stored file with the stored
 * index and title. The first two pass a last flag that is true only when the base is not a
 * FiiNote.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.commonviews.ListMenuCallback;

import java.io.File;

final class FileChoiceListener implements ListMenuCallback
    {
    	private final File file;
    	private final String title;
    	private final int index;
    	
		final FiiNoteBase base;
		
		FileChoiceListener(FiiNoteBase ibase,File ifile,int iindex,String ititle){ base=ibase; file=ifile; index=iindex; title=ititle; }

		@Override
		public void onDismissed() {}

		@Override
		public void onItemSelected(int choice)
		{
			// Any value other than 0 or 1, including a negative one, takes the import branch; the
			// offset arguments add base.imageIndex to a FiiNoteBase delay constant, e.g.
			// idleDelayMs plus index 3.
			if( choice==0 ){
				base.menuHandler.launchCapture(FiiNoteBase.idleDelayMs + base.imageIndex, base instanceof FiiNote ? false : true);
			}
			else if( choice==1 ){
				base.menuHandler.insertAttachmentWithFlags(FiiNoteBase.toastLongDelayMs + base.imageIndex, false,false, base instanceof FiiNote ? false : true);
			}
			else base.menuHandler.importFileWithOptions(file, base.imageIndex, index, 44, title);
		}
    }
