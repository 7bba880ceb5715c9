/*
 * Confirmation screen that a note widget opens to delete the page that widget shows. onCreate
 * reads the widget from a fiinote_widget URI, checks that note storage is ready and that the
 * widget has saved settings, and then hands the yes and cancel buttons to listener classes.
 * deleteNoteFile removes a note and picks the page to show next. updateWidget asks
 * WidgetUpdateService to redraw this one widget.
 */
package com.selrara.fiinote.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

public class DelPage extends Activity {
	/**
	 * host and widgetId come from the launching URI, and onCreate finishes at once unless both are
	 * set.
	 */
	String host; int widgetId = 0; WidgetSettings settings;

	// Deletes the page and returns the id of the page to show next, or null if the deletion failed.
	static String deleteNoteFile(DelPage page, NoteEntry info, String folderPath, boolean permanent) {
		NoteIndex index = NoteManager.storeFor(folderPath);
		String folder = NoteManager.stripFolder(folderPath);
		// The successor is looked up before the delete, while the note is still listed in the
		// index.
		NoteEntry next = index.findNextInSeries(folder, info.fileName);
		if(!NoteManager.deleteNote(page, info.folder, info.fileName, permanent)) return null;
		// When there is no next page, the fallbacks run in order: the first page of the same
		// folder, then (outside the notes folder) the first page of the current book, and finally
		// a new page in the current book, or in "##all" when that book is a special folder.
		if(next == null) {
			next = index.findFirstInSeries(folder);
			if(next == null) {
				NoteIndex root = NoteManager.getNotes();
				String lastFolder = AppSettings.load(page).getCurrentBook();
				if(!NoteManager.isNotesFolder(folderPath)) next = root.findFirstInSeries(lastFolder);
				if(next == null) next = root.createNoteInCategory(page, NoteManager.isSpecialFolder(lastFolder) ? "##all" : lastFolder, null);
			}
		}
		return next.fileName;
	}

	/**
	 * Calls finish, so callers should do their work before calling it.
	 */
	protected final void updateWidget() {
        Intent i = new Intent(this, WidgetUpdateService.class);
        i.putExtra("widget_ids", new int[]{widgetId});
        startService(i);
        finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View layout = mInflater.inflate(R.layout.widget_delpage, null);
		setContentView(layout);
		setTitle(R.string.prompt_delete_current_page2);
        Intent intent = getIntent();
    	if("fiinote_widget".equals(intent.getScheme())) { 
			Uri uri = intent.getData();
			if (uri != null) {
	            host = uri.getHost();
	            widgetId = AppUtils.parseIntOr(uri.getPath().substring(1), 0);
			}
		}
		if(host == null || widgetId == 0) { finish(); return; }
        // A nonzero result from prepare sends the user to the editor instead of the prompt.
        if(NoteManager.prepare(this, false) != 0) {
        	Intent editorIntent = new Intent(this, FiiNote.class); 
        	editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		startActivity(editorIntent); finish();
    		return;
        }
    	settings = WidgetConfigure.loadSettings(this, widgetId);
        if(settings.sizeIndex == -1) { finish(); return; }    	
        Button okButton = (Button)findViewById(R.id.yes);
        okButton.setOnClickListener(new DeleteClickListener(this));
        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelDeleteListener(this));
    }
}
