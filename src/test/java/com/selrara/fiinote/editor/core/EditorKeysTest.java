/*
 * Sends key presses, touches and taps on the command bar's selection row to the editor inside the
 * main activity, and checks the text, spans, line alignment and mode they leave. Helpers type
 * through the input connection, select words, send key down and up pairs with shift held, swipe
 * the bar until a button is on screen, and read alignment from spans or from the laid-out lines.
 * bar() idles the main looper before it returns the bar, because the bar's row follows the
 * selection only after a delay. Tests that tap faster than that on purpose go to menuGroup
 * directly.
 */
package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.selrara.fiinote.R;
import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.InsertMenu2;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.SerializableSpan;

/**
 * Keys, touches and the command bar's selection row reaching the note page, on the editor the main
 * activity inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorKeysTest {
	private FiiNote note;

	@Before
	public void start() {
		TestDevice.mount("editor-core-device");
		TestDevice.signPackage();
		// A fresh device restores the sample notes in background tasks first: run them at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
	}

	private boolean press(int keyCode, int meta) {
		// Sends only the key down, with down and event times of 0 and the given meta state, and
		// returns whether the editor handled it.
		return note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
	}

	/** Keyboard mode on an empty page, with text typed through the editor's input connection. */
	private void type(String text) {
		// Keyboard mode and then an empty page, so the typed text always starts at offset 0.
		note.onModeChanged(1, true);
		note.editor.setText("");
		note.editor.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	/** The command bar, after it has followed the last change of the selection. */
	private MenuScrollView bar() {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return note.toolbarMenu.menuGroup;
	}

	private void select(String word) {
		// Selects the first occurrence of word.
		int at = note.editor.getText().toString().indexOf(word);
		note.editor.setSelection(at, at + word.length());
	}

	private static void tap(View button) {
		// performClick returns true only when a click listener ran, so a button without one fails
		// the test.
		assertTrue(button.performClick());
	}

	/** The alignment the layout gives the line holding offset: the last alignment span there. */
	private Layout.Alignment alignmentAt(int offset) {
		AlignmentSpan[] spans = note.editor.getText().getSpans(offset, offset, AlignmentSpan.class);
		// No span at the offset counts as ALIGN_NORMAL; when there are several, the last one
		// returned is taken as the one in effect.
		return spans.length == 0 ? Layout.Alignment.ALIGN_NORMAL : spans[spans.length - 1].getAlignment();
	}

	private int emptySpans() {
		Spanned text = note.editor.getText();
		int count = 0;
		for (SerializableSpan span : text.getSpans(0, text.length(), SerializableSpan.class))
			if (text.getSpanStart(span) == text.getSpanEnd(span))
				count++;
		return count;
	}

	@Test
	public void selectingTextSwitchesTheBarToTheSelectionRowWhoseButtonsFormatIt() {
		type("Alpha Beta Gamma Delta");
		// With no selection the bar shows its other row, on which boldTextButton is null.
		assertNull(bar().boldTextButton);
		select("Beta");
		tap(bar().boldTextButton);
		// Beta takes offsets 6 to 10 in "Alpha Beta Gamma Delta".
		assertEquals(1, note.editor.getText().getSpans(6, 10, BoldStyleSpan.class).length);
		note.editor.setSelection(3);
		assertNull(bar().boldTextButton);
		// On the caret row the align button is present in place of the formatting buttons.
		assertNotNull(note.toolbarMenu.menuGroup.alignButton);
		// Ctrl+A selects all, which brings the selection row back.
		press(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
		assertNotNull(bar().boldTextButton);
	}

	@Test
	public void centreAlignsTheSelectedLineOnTheFirstTapAndAfterSelectAll() {
		type("Alpha Beta\nGamma Delta");
		// "Alpha Beta\n" is 11 characters and "Gamma " is 6 more, so Delta starts at 17 on the
		// second line.
		int secondLine = note.editor.getText().toString().indexOf("Delta");
		press(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
		tap(bar().alignRightButton);
		select("Beta");
		tap(bar().alignMiddleButton);
		assertEquals(Layout.Alignment.ALIGN_CENTER, alignmentAt(0));
		// The bar's alignment follows the caret's line: from the centred line to a left one.
		select("Delta");
		tap(bar().alignMiddleButton);
		assertEquals(Layout.Alignment.ALIGN_CENTER, alignmentAt(secondLine));
		select("Delta");
		tap(bar().alignRightButton);
		// Tapping alignRightButton on the centred line leaves it at ALIGN_NORMAL.
		assertEquals(Layout.Alignment.ALIGN_NORMAL, alignmentAt(secondLine));
		// Select all starts on the centred line; the left line below is centred too.
		press(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
		tap(bar().alignMiddleButton);
		assertEquals(Layout.Alignment.ALIGN_CENTER, alignmentAt(secondLine));
	}

	@Test
	public void undoAndRedoFromTheBarTakeFormattingBackAndForthWithoutEmptySpans() {
		type("Alpha Beta\nGamma Delta");
		press(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
		tap(bar().alignRightButton);
		select("Beta");
		tap(bar().alignMiddleButton);
		tap(bar().undoButton);
		assertEquals(Layout.Alignment.ALIGN_NORMAL, alignmentAt(0));
		tap(bar().redoButton);
		assertEquals(Layout.Alignment.ALIGN_CENTER, alignmentAt(0));
		// Each word gets bold, italic and underline; italic and underline are tapped on menuGroup
		// because the selection row is already up.
		for (String word : new String[] { "Alpha", "Gamma", "Delta" }) {
			select(word);
			tap(bar().boldTextButton);
			tap(note.toolbarMenu.menuGroup.italicTextButton);
			tap(note.toolbarMenu.menuGroup.underlineTextButton);
		}
		// Taps quicker than the bar follows the caret.
		for (int i = 0; i < 3; i++)
			note.toolbarMenu.menuGroup.undoButton.performClick();
		assertEquals(0, emptySpans());
		// 22 is the length of "Alpha Beta\nGamma Delta", so the whole text is searched; three
		// undos have dropped the bold of all three words.
		assertEquals(0, note.editor.getText().getSpans(0, 22, BoldStyleSpan.class).length);
		for (int i = 0; i < 3; i++)
			note.toolbarMenu.menuGroup.redoButton.performClick();
		assertEquals(0, emptySpans());
		assertEquals(3, note.editor.getText().getSpans(0, 22, BoldStyleSpan.class).length);
		assertEquals(Layout.Alignment.ALIGN_CENTER, alignmentAt(0));
	}

	/**
	 * Both shift flags, as a left shift key sets them.
	 */
	private static final int SHIFT = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;

	/** A key pressed down and let go, with shift held down around it when meta has shift. */
	private void key(int keyCode, int meta) {
		// Only META_SHIFT_ON decides whether the shift key itself is pressed around the key.
		boolean shift = (meta & KeyEvent.META_SHIFT_ON) != 0;
		if (shift)
			note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, meta));
		press(keyCode, meta);
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
		if (shift)
			note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
	}

	/** Swipes the command bar to the left until button shows on it, then taps the button. */
	private void tapInBar(View button) {
		MenuScrollView bar = bar();
		int[] at = new int[2], b = new int[2];
		bar.getLocationInWindow(b);
		// Loops while the button's right edge lies past the bar's right edge, swiping once per
		// pass and reading the button's position again.
		for (button.getLocationInWindow(at); at[0] + button.getWidth() > b[0] + bar.getWidth(); button.getLocationInWindow(at)) {
			// Each swipe starts 5 px inside the bar's right edge, at its vertical middle.
			float x = b[0] + bar.getWidth() - 5, y = b[1] + bar.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			note.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Ten moves of 15 px every 30 ms drag the bar 150 px to the left, and the up at 330 ms
			// ends the swipe.
			for (int i = 1; i <= 10; i++)
				note.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x - 15 * i, y, 0));
			note.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x - 150, y, 0));
			// A second of idle lets the scroll settle before the position is read again.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		TestDevice.tap(button, 50);
	}

	/** The alignment each line of the page is laid out with: N(ormal), C(entre) or O(pposite). */
	private String lines() {
		Layout layout = note.editor.getLayout();
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < layout.getLineCount(); i++)
			lines.append(layout.getParagraphAlignment(i).name().substring(6, 7));
		return lines.toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theAlignmentChosenForLinesHoldsOnEachOfThemAndUndoBringsBackWhatItReplaced() throws InterruptedException {
		// Waits for the first page and closes the tip, then adds a page with menuAdd so the typing
		// lands on an empty one.
		TestDevice.awaitPage(note);
		TestDevice.closeTip(note);
		TestDevice.tap(note.findViewById(R.id.menuAdd), 50);
		TestDevice.awaitPage(note);
		TestDevice.tap(note.findViewById(R.id.menuKeyboard), 50);
		// The newlines are committed on their own, giving the three lines one, two and three.
		for (String typed : new String[] { "one", "\n", "two", "\n", "three" })
			note.editor.onCreateInputConnection(new EditorInfo()).commitText(typed, 1);
		// From the end of line 3 up to the start of line 2, then lines 2-3 selected: centre.
		key(KeyEvent.KEYCODE_DPAD_UP, 0);
		key(KeyEvent.KEYCODE_MOVE_HOME, 0);
		key(KeyEvent.KEYCODE_DPAD_DOWN, SHIFT);
		key(KeyEvent.KEYCODE_DPAD_DOWN, SHIFT);
		tapInBar(bar().alignMiddleButton);
		assertEquals("NCC", lines());
		// Line 1 to the right.
		key(KeyEvent.KEYCODE_DPAD_UP, 0);
		key(KeyEvent.KEYCODE_DPAD_UP, 0);
		key(KeyEvent.KEYCODE_MOVE_HOME, SHIFT);
		tapInBar(bar().alignOtherButton);
		assertEquals("OCC", lines());
		// Lines 2-3 to the right as well.
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		key(KeyEvent.KEYCODE_MOVE_HOME, 0);
		key(KeyEvent.KEYCODE_DPAD_DOWN, SHIFT);
		key(KeyEvent.KEYCODE_DPAD_DOWN, SHIFT);
		tapInBar(bar().alignOtherButton);
		assertEquals("OOO", lines());
		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		// Ctrl+Z takes back only the last alignment and brings back the centring it replaced;
		// Ctrl+Y applies it again.
		assertEquals("OCC", lines());
		key(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON);
		assertEquals("OOO", lines());
	}

	@Test
	public void toDoLineMovedDownOverAnEmptyLineLandsJustBelowIt() {
		type("A\n\nB");
		note.editor.setSelection(0);
		note.scrollLayout.showContent(R.layout.nest_menu_smile_layout, false, false, null);
		new InsertMenu2(note);
		// With the caret at 0, the to-do box goes on the first line, "A".
		tap(note.findViewById(R.id.todo));
		Spanned text = note.editor.getText();
		// Tapping the box of a line offers to move the line up or down.
		text.getSpans(0, text.length(), CheckboxSpan.class)[0].onClick(note.editor);
		// Tapping cancelView picks the downward move, as the expected text shows.
		tap(note.topMenu.cancelView);
		// The empty line now comes first, then the box character U+FFFC with A, then B.
		assertEquals("\n\ufffcA\nB", text.toString());
	}

	@Test
	public void ctrlZUndoesAndCtrlYRedoesAnEdit() {
		note.onModeChanged(1, true);
		note.editor.setText("hello world");
		note.editor.setSelection(0, 5);
		// The cut is the edit that Ctrl+Z and Ctrl+Y take back and forth.
		tap(bar().cutButton);
		assertEquals(" world", note.editor.getText().toString());
		press(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals("hello world", note.editor.getText().toString());
		press(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON);
		assertEquals(" world", note.editor.getText().toString());
	}

	@Test
	public void tabIsTypedAtTheCaret() {
		note.onModeChanged(1, true);
		note.editor.setText("ab");
		note.editor.setSelection(1);
		// Tab is typed as a \t at offset 1 instead of moving focus.
		press(KeyEvent.KEYCODE_TAB, 0);
		assertEquals("a\tb", note.editor.getText().toString());
	}

	private void touch(int action, long down, long at) {
		// Every touch lands at (100, 100) on the editor; down is the gesture's start time and at
		// is this event's time.
		note.editor.dispatchTouchEvent(MotionEvent.obtain(down, at, action, 100, 100, 0));
	}

	@Test
	public void touchOnTheViewedPageThatTheSystemCancelsIsNoTap() {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t);
		// The cancel comes 50 ms after the down, and the 600 ms of idle lets any delayed tap or
		// long-press handling run before activeTarget is read.
		touch(MotionEvent.ACTION_CANCEL, t, t + 50);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(0, note.activeTarget);
		// The same touch let go is a tap, which opens the page for editing.
		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t);
		// With the same timing, an up makes a tap, which moves activeTarget off 0.
		touch(MotionEvent.ACTION_UP, t, t + 50);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertNotEquals(0, note.activeTarget);
	}

	@Test
	public void longPressOnTheViewedPageOpensItForEditing() {
		assertEquals(0, note.activeTarget);
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Holding the touch down for 600 ms without moving sets off the long-press handler.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(note.editor.longPressHandler.isTriggered());
		// The up at t + 600 ends the press, after which activeTarget has left 0.
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100, 0));
		assertNotEquals(0, note.activeTarget);
	}
}
