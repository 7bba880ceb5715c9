/*
 * Drives the widget code as the launcher would, through Robolectric's ShadowAppWidgetManager. Icon
 * widgets are created and their views clicked, and the started activity intents are checked.
 * WidgetConfigure is opened for a widget id, and the test checks whether it finishes, what it
 * stores in the WidgetProvider preferences and which update service it starts. That service's
 * handleUpdate then draws the note into the widget's view. Each test starts from a mounted
 * "device-widget" storage and a prepared NoteManager.
 */
package com.selrara.fiinote.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

/** The widgets as the launcher places, configures and taps them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {
	private Application app;
	private ShadowAppWidgetManager launcher;

	@Before
	public void device() {
		// The setup runs before every test, so each test gets a prepared note store and a fresh
		// handle on the shadow widget manager.
		app = RuntimeEnvironment.getApplication();
		TestDevice.mount("device-widget");
		NoteManager.prepare(app, true);
		launcher = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Taps the icon widget's only view and returns the activity it starts. */
	private Intent tapIcon(Class<? extends AppWidgetProvider> provider) {
		// createWidget inflates the given layout for the provider and returns the new widget's id,
		// and getViewFor returns that inflated view.
		int id = launcher.createWidget(provider, R.layout.icon);
		launcher.getViewFor(id).findViewById(R.id.icon).performClick();
		// getNextStartedActivity takes the oldest started intent off the queue, so each tap reads
		// the intent it caused.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void iconWidgetsOpenANewPageTheBrowserAndTheCalendar() {
		Intent add = tapIcon(IconAdd.class);
		assertEquals(FiiNote.class.getName(), add.getComponent().getClassName());
		assertEquals("fiinote_open://0", add.getDataString());
		Intent browse = tapIcon(IconBrowser.class);
		assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("com.selrara.action.SHORTCUT", browse.getAction());
		assertEquals(CalendarActivity.class.getName(), tapIcon(IconCalendar.class).getComponent().getClassName());
	}

	@Test
	public void configureScreenOfADeletedWidgetCloses() {
		// no provider info is recorded for the id, as for a widget the launcher has deleted
		int id = launcher.createWidget(WidgetProvider22.class, R.layout.appwidget);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup runs the activity through create, start and resume, so a screen that finishes in
		// one of these is already finishing here.
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void okStoresTheColourBackgroundAndTheServiceDrawsTheNote() {
		NoteEntry note = NoteManager.getNotes().createNote(app, "##all", System.currentTimeMillis());
		NoteFile file = new NoteFile(note.folder, note.fileName, null, null);
		file.text = new FiiSpannableStringBuilder("Widget note");
		file.textDirty = true;
		assertTrue(file.save(app, true, false, true));
		int id = launcher.createWidget(WidgetProvider22.class, R.layout.appwidget);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, WidgetProvider22.class);
		// the placed widget's provider, as the launcher records it (its view is drawn anew below)
		launcher.putWidgetInfo(id, info);
		// The note is bound to the widget id before the configure screen opens, which lets the
		// update service find a note to draw for this id.
		WidgetConfigure.saveNote(app, id, note.fileName);

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
		// colorRadio is ticked before OK, so the stored background type below comes from this
		// choice.
		screen.colorRadio.setChecked(true);
		screen.findViewById(R.id.wc_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		// Widget settings sit in the preference file named after WidgetProvider, under keys
		// "widget_<id>_type" and "widget_<id>_bgType"; the default -1 would show a key that was
		// never written.
		SharedPreferences prefs = app.getSharedPreferences("com.selrara.fiinote.widget.WidgetProvider", 0);
		assertEquals(3, prefs.getInt("widget_" + id + "_type", -1));
		assertEquals(4, prefs.getInt("widget_" + id + "_bgType", -1));
		// OK must also start WidgetUpdateService, asking it to redraw exactly this one widget id.
		Intent update = shadowOf(app).getNextStartedService();
		assertArrayEquals(new int[] { id }, update.getIntArrayExtra(WidgetUpdateService.SERVICE_EXTRA_WIDGET_IDS));

		// the update service's worker renders the widget's note into its RemoteViews
		WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class, update).create().get();
		// handleUpdate is called directly with the same intent, so the rendering runs at once on
		// the test thread.
		service.handleUpdate(update);
		// The launcher's view for the id now reflects the RemoteViews the service applied, so a
		// non-null drawable shows that a page image was set.
		ImageView page = (ImageView) launcher.getViewFor(id).findViewById(R.id.imgView);
		assertNotNull(page.getDrawable());
		page.performClick();
		// The click on the drawn page must open the editor at this note, whose file name is
		// carried in the fiinote_open URI.
		assertEquals("fiinote_open://" + note.fileName, shadowOf(app).getNextStartedActivity().getDataString());
	}
}
