/*
 * Runnable that shows the content page, starts a 250 ms horizontal scroll and reads the given
 * entry with direction 1 and the current time.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.NoteEntry;

final class ScrollInRunnable implements Runnable {
	private final NoteEntry entry;

	final FiiNote note;

	ScrollInRunnable(FiiNote fiinote, NoteEntry entry)
	{
		note = fiinote;
		this.entry = entry;
	}

	public final void run()
	{
		note.scrollLayout.showContent(0, false, false, null);
		int scrollX = note.scrollLayout.getScrollX();
		// Width minus scrollX plus 25 scaled units: width 1000, scrollX 0 and scale 2 give 1000 -
		// 0 + 50 = 1050.
		int distance = (int)((float)note.scrollLayout.getWidth() - (float)scrollX + 25F * AppSettings.scale);
		note.scrollLayout.scroller.startScroll(scrollX, 0, distance, 0, 250);
		note.scrollLayout.invalidate();
		note.editor.invalidate();
		note.readPage(entry, 1, System.currentTimeMillis(), -1, null, -1, false, true);
	}
}
