/*
 * Runnable that leaves the editor for CalendarActivity, first calling onScrollSettled and pushing
 * a FiiNote intent onto IntentStack with 1 and 3, then finishing.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.fileops.IntentStack;

final class OpenCalendarRunnable implements Runnable {


	final FiiNote note;
	OpenCalendarRunnable(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void run()
	{
		note.onScrollSettled();
		IntentStack.push(new Intent(note, FiiNote.class), 1, 3);
		Intent intent = new Intent(note, CalendarActivity.class);
		intent.addFlags(69763072);
		note.startActivity(intent);
		note.finish();
	}
}
