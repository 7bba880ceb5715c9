package com.selrara.fiinote.calendar;

import com.selrara.fiinote.io.AutoSaveCallback;

/** Auto-save callbacks of one CalendarActivity. */
final class CalendarCallbacks implements AutoSaveCallback {
	/**
	 * isDirty is always true, so whether anything is written is left to the date page's
	 * saveChanges.
	 */
	final CalendarActivity activity;
	CalendarCallbacks(CalendarActivity a) { this.activity = a; }

	@Override
	public final boolean isDirty() {
		return true;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void setSaving(boolean state) {
	}

	@Override
	public final boolean save(boolean force) {
		// Only reads the page's dirty flag and writes nothing. It is false when there is no
		// presenter or date page.
		final boolean isJustSaved;
		if(activity.controller == null || activity.controller.datePage == null){
			isJustSaved = false;
		}else{
			isJustSaved = activity.controller.datePage.content.dirty;
		}
		return isJustSaved;
	}

	@Override
	public final boolean saveIfDirty(boolean force, boolean isExiting) {
		final boolean isJustSaved;
		if(activity.controller == null || activity.controller.datePage == null){
			// With nothing loaded there is nothing to save, so this reports success.
			isJustSaved = true;
		}else{
			isJustSaved = activity.controller.datePage.save(activity);
		}
		return isJustSaved;
	}
}
