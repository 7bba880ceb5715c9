/*
 * Handles the confirm tap on the widget's delete page. It looks up the note named by the page's
 * host and deletes its file through DelPage, then makes the returned path the current page and
 * redraws the widget. A missing note or a null path only closes the page.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

final class DeleteClickListener implements View.OnClickListener {
	final DelPage page;
	
	DeleteClickListener(DelPage page){
		this.page=page;
	}
	
	@Override
	public final void onClick(View v) {

		AppSettings.load(page);
		NoteEntry currentEntry = NoteManager.findNote(page.host, (NoteIndex) null);

		if (currentEntry == null) {
			page.finish();
			return;
		}

		String folder = NoteManager.folderOf(currentEntry);
		String deletedPath = DelPage.deleteNoteFile(page, currentEntry, folder, NoteManager.isTrashFolder(folder));
		if (deletedPath == null) {
			page.finish();
			return;
		}

		AppSettings.setCurrentPage(deletedPath);
		AppSettings.pageChanged = false;

		// A widget pinned to the deleted note is unpinned, and its settings are saved before the
		// redraw.
		if (page.host.equals(page.settings.colorText)) {
			page.settings.colorText = null;
			WidgetConfigure.saveSettings(page, page.widgetId, page.settings);
		}

		page.updateWidget();
	}
}
