/*
 * Receives the note widget's broadcasts and hands every redraw to WidgetUpdateService. A deletion
 * drops each removed widget's saved settings. An update broadcast whose URI uses the
 * fiinote_widget scheme carries a button action (pin, unpin, previous or next note). That action
 * is applied, and then the service is started for that one widget. Any other broadcast, and any of
 * these that throws, goes to the base AppWidgetProvider, whose dispatch calls onUpdate or
 * onDeleted.
 */
package com.selrara.fiinote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

/**
 * An intent-based widget provider. Performs actual work of updating
 * by firing off an intent that's handled by an intent service.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Remove any persistent state about these appWidgetIds here.
		for (int appWidgetId : appWidgetIds) {
			WidgetConfigure.removeSettings(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// An invalid id falls through to the base class.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
				return;
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			// Button broadcasts are acted on only when NoteManager.prepare returns 0.
			if ("fiinote_widget".equals(intent.getScheme())
					&& com.selrara.fiinote.fileops.NoteManager
							.prepare(context, false) == 0) {
				try {
					Uri d = intent.getData();
					if (d != null) {
						com.selrara.fiinote.fileops.AppSettings
								.load(context);
						String noteId = d.getHost();
						String wid_op = d.getPath();
						String[] parts = wid_op.split("_");
						int op = Integer.parseInt(parts[1]);

						NoteEntry currentEntry = NoteManager.findNote(noteId,
								(com.selrara.fiinote.fileops.NoteIndex) null);
						String folder = NoteManager
								.folderOf(currentEntry);
						String dir = NoteManager
								.stripFolder(folder);

						com.selrara.fiinote.fileops.NoteIndex store = com.selrara.fiinote.fileops.NoteManager
								.storeFor(currentEntry.folder);
						String widNote = currentEntry.fileName;

						int widgetId = Integer
								.parseInt(parts[0].substring(1));

						// Ops 5 and 6 pin and unpin the note on this widget. Ops 7 and 8 step to
						// the previous or next note of the same folder series and make it the
						// app's current page. If there is no neighbour, the broadcast ends without
						// a redraw.
						if (op == 5) {
							WidgetConfigure.saveNote(context, widgetId,
									widNote);
						} else if (op == 6) {
							WidgetConfigure.saveNote(context, widgetId,
									null);
							// With widNote cleared, no note extra is sent, so the service chooses
							// the note from the widget's settings.
							widNote = null;
						} else if (op == 7) {
							NoteEntry e = store.findPrevInSeries(dir,
									currentEntry.fileName);
							if (e == null)
								return;
							widNote = e.fileName;
							com.selrara.fiinote.fileops.AppSettings
									.setCurrentPage(e.fileName);
						} else if (op == 8) {
							NoteEntry e = store.findNextInSeries(dir,
									currentEntry.fileName);
							if (e == null)
								return;
							widNote = e.fileName;
							com.selrara.fiinote.fileops.AppSettings
									.setCurrentPage(e.fileName);
						}
						// Only this one widget id is sent, so the service redraws it as given
						// without checking it against the bound providers.
						Intent i = new Intent(context,
								WidgetUpdateService.class);
						i.putExtra(WidgetUpdateService.SERVICE_EXTRA_WIDGET_IDS,
								new int[] { widgetId });
						if (widNote != null)
							i.putExtra("widget_note", widNote);
						context.startService(i);
						return;
					}
				} catch (Exception ex) {
				}
			}
		}

		// Reached for broadcasts that don't match, a nonzero prepare, a missing URI, or any
		// exception in the block above.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Build the intent to call the service
		if (appWidgetIds != null) {
			// NO_CHECK is set because these ids come from the framework, so the service redraws
			// them without checking them against the bound providers.
			Intent intent = new Intent(context,
					WidgetUpdateService.class);
			intent.putExtra(WidgetUpdateService.SERVICE_EXTRA_WIDGET_IDS,
					appWidgetIds);
			intent.putExtra(WidgetUpdateService.SERVICE_EXTRA_NO_CHECK, true);
			context.startService(intent);
		}
	}
}
