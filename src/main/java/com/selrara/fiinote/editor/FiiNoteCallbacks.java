/*
 * Connects the editor screen to the AutoSaveCallback contract, with every method acting on
 * AppSettings.currentHint, the open note, or on the editor's flags. Save queries and saves go to
 * the note, a successful save of pending changes wakes the sync thread, and the saving and idle
 * state is kept in the editor's isSaved and isIdle fields.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.io.AutoSaveCallback;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.transfer.SyncThread;

final class FiiNoteCallbacks implements AutoSaveCallback
    {
		final FiiNoteBase editor;
		
		FiiNoteCallbacks(FiiNoteBase app) { editor = app; }

		@Override
		public final void reset()
		{
			// Over-long text is split only for a FiiNote whose current note has needsSplit set;
			// otherwise only the text input is refreshed.
			if(AppSettings.currentHint!=null && AppSettings.currentHint.needsSplit && editor instanceof FiiNote)
			{
				editor.topMenu.hideIfCurrent(1);
				// The top menu 1 is hidden before the text is saved in chunks.
				SpanUtils.saveChunked((FiiNote)editor);
			}
			else editor.editor.textInput.scheduleSave();
		}
    
		@Override
		public final boolean save(boolean manuallySaved)
		{
			// With no open note there is nothing to save, so false is returned.
			return AppSettings.currentHint!=null ? AppSettings.currentHint.needsSave(manuallySaved) : false;
		}
		
		@Override
		public final boolean saveIfDirty(boolean manuallySaved,boolean createFile)
		{
		  // With no open note the call reports success (true) without saving anything.
		  boolean saved = true; NoteFile note = AppSettings.currentHint;   if( note==null ) return true;
                
          // Pending changes are read before saving so that the later check reflects the state
          // before this save.
          boolean issave = note.needsSave(false);
          saved = note.save(editor, manuallySaved, createFile, true);
          // The sync thread is woken only if there were pending changes, the save succeeded and a
          // sync thread instance exists.
          if( issave && saved && SyncThread.instance!=null ) SyncThread.wakeUp(); 
                
          return saved;
		}
		
		@Override
		public final boolean isDirty()
		{
			// The answer is the editor's isIdle flag as it stands.
			return editor.isIdle;
		}

		@Override
		public final void setSaving(boolean b)
		{
			// The flag is stored on the editor, where other handlers (such as the image-frame
			// dialogs) check it before editing.
			editor.isSaved = b;
		}

    }
