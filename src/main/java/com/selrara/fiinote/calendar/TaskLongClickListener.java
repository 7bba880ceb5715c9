package com.selrara.fiinote.calendar;

import android.view.View;

/**
 * Long press on a row of the day's task list: opens the context menu of the selected day (new
 * task, new page), as the add button does.
 */
final class TaskLongClickListener implements View.OnLongClickListener {
	final CalendarTaskAdapter adapter;

	TaskLongClickListener(CalendarTaskAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onLongClick(View view) {
		adapter.activity.openContextMenu(adapter.activity.controller.views.calendarView);
		return true;
	}
}
