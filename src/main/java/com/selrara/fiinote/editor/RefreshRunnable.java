/*
 * Runnable that has the category helper show the category for AppSettings.currentPath as read when
 * it runs.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.fileops.AppSettings;

final class RefreshRunnable implements Runnable {


	final FiiNote note;
	RefreshRunnable(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void run()
	{
		note.categoryHelper.showCategory(AppSettings.currentPath);
	}
}
