/*
 * Receives the date chosen in the picker that a long press on a date view opens. It keeps the
 * note's original year, month and day. Only a different date makes NoteManager try to open the
 * note for that date, and on success the page views are refreshed and the editor view is redrawn.
 */
package com.selrara.fiinote.editor.topmenu;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteManager;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {

	private final int day;
	private final int year;
	/**
	 * Zero-based, as both Calendar and the date picker report months.
	 */
	private final int month;
	final LongPressHandler handler;

	DateSetListener(LongPressHandler longPressHandler, int year, int month, int day) {
		this.handler = longPressHandler;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public final void onDateSet(DatePicker picker, int newYear, int newMonth, int newDay) {
		if ((newYear != year || newMonth != month || newDay != day)) {
			if (NoteManager.openNote(handler.touchListener.owner.editor, newYear, newMonth, newDay)) {
				((FiiNote) handler.touchListener.owner.editor).refreshPageViews();
				handler.touchListener.owner.editor.editor.invalidate();
			}
		}
	}
}
