package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.text.LinkSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPanelTest {
	private Activity activity;

	@Before
	public void showLayout() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppSettings.load(activity);
		assertTrue(ShortcutCache.load(activity));
		activity.setContentView(R.layout.search);
	}

	@Test
	public void queryCarriesTheLevelOfTheSelectedToggles() {
		SearchPanel panel = new SearchPanel(activity, null, 0, null, 0, 0, null);
		// Surrounding spaces, the leading ## and $$ marks and upper case are all dropped from the
		// key; with no toggle the level is 0.
		panel.inputText.setText(" ## $$Plan B ");
		assertEquals("0_plan b", panel.buildQuery());
		panel.orButton.performClick();
		assertEquals("8_plan b", panel.buildQuery());
		panel.orButton.performClick();
		panel.todoButton.performClick();
		assertEquals("2", panel.buildQuery());
		panel.doneButton.performClick();
		assertEquals("3", panel.buildQuery());
		panel.todoButton.performClick();
		panel.doneButton.performClick();
		panel.bookmarkButton.performClick();
		assertEquals("4", panel.buildQuery());
		panel.bookmarkButton.performClick();
		// Blank text with every toggle off gives no query at all (null).
		panel.inputText.setText("  ");
		assertNull(panel.buildQuery());
	}

	@Test
	public void editedSearchLinkReopensWithItsLevelAndKey() {
		// The link text "8_plan b" splits into level 8, shown as the or toggle, and the key "plan
		// b" in the text field.
		SearchPanel panel = new SearchPanel(activity, null, 1, new LinkSpan(1, "8_plan b"), 0, 0, null);
		assertEquals("plan b", panel.inputText.getText().toString());
		assertTrue(panel.orButton.isSelected());
		assertEquals("8_plan b", panel.buildQuery());
		panel = new SearchPanel(activity, null, 1, new LinkSpan(1, "3"), 0, 0, null);
		assertTrue(panel.todoButton.isSelected() && panel.doneButton.isSelected());
		assertEquals("3", panel.buildQuery());
	}
}
