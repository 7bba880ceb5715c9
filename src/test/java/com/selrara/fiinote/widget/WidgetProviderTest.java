/*
 * Sends widget button intents straight to WidgetProviderC44.onReceive and checks what they change.
 * One test checks the pinned note stored in the WidgetProvider preferences and the
 * WidgetUpdateService start the intent causes. The other test pins the editor's current page to
 * widget 9 and then pauses the editor after an edit, expecting an update service start for widget
 * 9.
 */
package com.selrara.fiinote.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private static Intent button(String note, int widgetId, int op) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("fiinote_widget://" + note + "/" + widgetId + "_" + op));
	}

	@Test
	public void pinButtonKeepsTheNoteOnThatWidgetAndUnpinLetsItGo() {
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.mount("device-widget");
		NoteManager.prepare(app, true);
		NoteEntry note = NoteManager.getNotes().createNote(app, "##all", System.currentTimeMillis());
		SharedPreferences prefs = app.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", 0);

		// Pinning stores the note under widget_7_note and starts WidgetUpdateService for widget 7
		// with that note id.
		new WidgetProviderC44().onReceive(app, button(note.fileName, 7, 5));
		assertEquals(note.fileName, prefs.getString("widget_7_note", null));
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(WidgetUpdateService.class.getName(), update.getComponent().getClassName());
		assertArrayEquals(new int[] { 7 }, update.getIntArrayExtra(WidgetUpdateService.SERVICE_EXTRA_WIDGET_IDS));
		assertEquals(note.fileName, update.getStringExtra(WidgetUpdateService.SERVICE_NOTE_ID));

		// Unpinning clears the stored note, and the update service it starts carries no note id.
		new WidgetProviderC44().onReceive(app, button(note.fileName, 7, 6));
		assertNull(prefs.getString("widget_7_note", null));
		assertNull(shadowOf(app).getNextStartedService().getStringExtra(WidgetUpdateService.SERVICE_NOTE_ID));
	}

	@Test
	public void editorPausedAfterAPageChangeRedrawsThePinnedWidgets() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.mount("device-widget");
		TestDevice.signPackage();
		// Background tasks run in place on the calling thread, so work the editor starts during
		// setup and pause finishes before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<FiiNote> editor = Robolectric.buildActivity(FiiNote.class).setup();
		// The editor must have its page loaded before AppSettings.currentHint.storage can name the
		// note to pin.
		TestDevice.awaitPage();
		new WidgetProviderC44().onReceive(app, button(AppSettings.currentHint.storage, 9, 5));
		// The pin's own update start is cleared, so the next started service can only come from
		// the pause below.
		shadowOf(app).clearStartedServices();
		editor.get().onModeChanged(1, true);
		editor.get().editor.getText().append("changed");
		// Pausing after the text change is what must start the redraw of the widget pinned to this
		// page.
		editor.pause();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(WidgetUpdateService.class.getName(), update.getComponent().getClassName());
		assertArrayEquals(new int[] { 9 }, update.getIntArrayExtra(WidgetUpdateService.SERVICE_EXTRA_WIDGET_IDS));
		// Unpins widget 9 again, which clears widget_9_note as op 6 does in the test above.
		new WidgetProviderC44().onReceive(app, button(AppSettings.currentHint.storage, 9, 6));
	}
}
