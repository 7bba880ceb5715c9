package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.TestDevice;
import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.core.shape.BoxList;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.search.FindHelper;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.EquationSpan;
import com.selrara.fiinote.text.LinkSpan;

/**
 * The note page's editing jobs, on the page the main activity opens: ink, objects, text boxes,
 * FPT frames, find, the own clipboard and the audio bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
	private FiiNote note;
	private Page page;

	@Before
	public void start() throws InterruptedException {
		File device = TestDevice.mount("editor-page-device");
		TestDevice.signPackage();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		TestDevice.awaitPage();
		page = AppSettings.currentHint.document;
		page.clear();
		closeTip();
	}

	/** A tip, shown once on the device, covers the page until its OK is tapped. */
	private void closeTip() {
		if (note.tipHelper.isVisible())
			tap(note.findViewById(R.id.guide_ok));
	}

	/** The run shares one device: the page is left as empty as it was found. */
	@After
	public void emptyThePage() {
		AppSettings.currentHint.document.clear();
		AppSettings.currentHint.document.marks = new BoxList();
		AppSettings.currentHint.document.dirty = true;
		AppSettings.currentHint.save(note, false, false, true);
	}

	/** Lets the page finish scrolling into place, as frames would; a touch during it only stops it. */
	private void settle() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		note.editor.computeScroll();
	}

	/** A wavy pen stroke 64 pixels to the right from (x, y). */
	private static void stroke(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + 8 * i, y + (i % 2) * 6, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 64, y, 0));
	}

	/** A touch at (x, y) on the page as a finger's arrives: through the activity's window. */
	private void touch(int action, long down, long at, float x, float y) {
		int[] w = new int[2];
		note.editor.getLocationInWindow(w);
		note.dispatchTouchEvent(MotionEvent.obtain(down, at, action, w[0] + x, w[1] + y, 0));
	}

	/** A finger dragged on the page from (x, y) by (dx, dy). */
	private void drag(float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		for (int i = 1; i <= 8; i++)
			touch(MotionEvent.ACTION_MOVE, t, t + 10 * i, x + dx * i / 8, y + dy * i / 8);
		touch(MotionEvent.ACTION_UP, t, t + 100, x + dx, y + dy);
	}

	/** A tap on a view's centre through the window, once the screen is laid out. */
	private void tap(View view) {
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		note.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		note.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The view runs its click once the lift has been handled.
		ShadowLooper.idleMainLooper();
	}

	/** A tap on the page at (x, y). */
	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
	}

	/** A key pressed and let go through the window. */
	private void press(int keyCode) {
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Ctrl and a key pressed and let go on the page (the pen modes leave no view focused). */
	private void ctrl(int keyCode) {
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON));
	}

	/** Pen mode with two lines on the page. */
	private void twoStrokes() {
		note.onModeChanged(3, true);
		settle();
		drag(100, 100, 120, 0);
		drag(100, 200, 120, 0);
		assertEquals(2, page.size);
	}

	/** The objects mode's select button. */
	private void selectButton() {
		note.toolbarMenu.menuGroup.selectButton.performClick();
		closeTip();
	}

	private int inkCharacters() {
		Spanned text = note.editor.getText();
		return text.getSpans(0, text.length(), EquationSpan.class).length;
	}

	@Test
	public void handwritingOnThePageBecomesInkAtTheCaretAfterAPause() {
		AppSettings.load(note).handwriteMode = 0;
		note.onModeChanged(2, true);
		note.editor.setText("ab");
		note.editor.setSelection(1);
		stroke(note.editor, 100, 100);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals('\ufffc', note.editor.getText().charAt(1));
		assertTrue(inkCharacters() > 0);
	}

	/** A square-ish stroke on the page ending at (120, endY), as 41 points with their times. */
	private static float[][] squarePath(float endY) {
		float[][] corners = { { 120, 120 }, { 300, 120 }, { 300, 300 }, { 120, 300 }, { 120, endY } };
		float[][] path = new float[41][];
		path[0] = new float[] { 120, 120, 0 };
		for (int c = 1, n = 1; c < corners.length; c++)
			for (int i = 1; i <= 10; i++, n++)
				path[n] = new float[] { corners[c - 1][0] + (corners[c][0] - corners[c - 1][0]) * i / 10,
						corners[c - 1][1] + (corners[c][1] - corners[c - 1][1]) * i / 10, 10 * n };
		return path;
	}

	@Test
	public void deleteLineGestureWrittenOnThePageRemovesTheCaretLine() {
		// A like stroke is saved as the gesture "delete 1 line" (action 4, count 1).
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (float[] p : squarePath(180))
			points.add(new GesturePoint(p[0], p[1], (long) p[2]));
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		AppSettings.loadGestures().addGesture("4,1", gesture);
		try {
			AppSettings.load(note).handwriteMode = 0;
			note.onModeChanged(2, true);
			note.editor.setText("one\ntwo\nthree");
			note.editor.setSelection(7);
			float[][] path = squarePath(160);
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i < path.length; i++)
				note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) path[i][2],
						i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, path[i][0], path[i][1], 0));
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 120, 160, 0));
			// The written ink is put at the caret, then the caret's line goes.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals("one\nthree", note.editor.getText().toString());
		} finally {
			AppSettings.loadGestures().removeEntry("4,1");
		}
	}

	@Test
	public void handwritingPanelCommitsItsInkOnOk() {
		AppSettings.load(note).handwriteMode = 4;
		note.onModeChanged(2, true);
		note.editor.selectionController.show();
		stroke(note.findViewById(R.id.inner_rect), 30, 20);
		assertEquals(0, inkCharacters());
		note.findViewById(R.id.hwok).performClick();
		assertTrue(inkCharacters() > 0);
	}

	@Test
	public void paintStrokeIsAddedToThePageAndUndoRemovesIt() {
		note.onModeChanged(3, true);
		settle();
		stroke(note.editor, 100, 300);
		assertEquals(1, page.size);
		note.toolHandler.advance();
		assertEquals(0, page.size);
	}

	/** The eraser tests its drag against a map of drawn pixels, so this test draws them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eraserDragRemovesTheStrokesItCrossesAndUndoBringsThemBack() {
		note.onModeChanged(3, true);
		settle();
		for (int y = 200; y <= 320; y += 60)
			stroke(note.editor, 100, y);
		note.toolbarMenu.menuGroup.eraserButton.performClick();
		// A steep drag down across all three.
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 110, 170, 0));
		for (int i = 1; i <= 10; i++)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 110 + 4 * i, 170 + 17 * i + (i % 2) * 6, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 150, 340, 0));
		assertEquals(0, page.size);
		note.toolHandler.advance();
		assertEquals(3, page.size);
	}

	@Test
	public void selectAllObjectsPromptSelectsThemAndDeleteAllWaitsForItsTap() {
		twoStrokes();
		// Nothing is selected yet, so the select button asks.
		selectButton();
		assertEquals(4, note.activeTarget);
		TextView prompt = (TextView) note.findViewById(R.id.cmd2_txt);
		assertEquals(note.getString(R.string.prompt_select_all_objects), prompt.getText().toString());
		tap(note.findViewById(R.id.cmd2_bar));
		assertEquals(2, note.editor.drawManager.getSelectionCount());
		assertEquals(2, page.size);
		assertEquals(note.getString(R.string.prompt_delete_all), prompt.getText().toString());
		tap(note.findViewById(R.id.cmd2_bar));
		assertEquals(0, page.size);
	}

	@Test
	public void selectAllGroupsUngroupsDeletesAndUndoRestores() {
		twoStrokes();
		// Ctrl+A in pen mode enters objects mode with everything selected.
		ctrl(KeyEvent.KEYCODE_A);
		assertEquals(4, note.activeTarget);
		assertEquals(2, note.editor.drawManager.getSelectionCount());
		assertTrue(note.editor.drawManager.toggleGroup());
		assertEquals(1, page.size);
		assertEquals(60, ((Element) page.head).type);
		assertTrue(note.editor.drawManager.toggleGroup());
		assertEquals(2, page.size);
		assertTrue(note.editor.drawManager.deleteSelected());
		assertEquals(0, page.size);
		note.toolHandler.advance();
		assertEquals(2, page.size);
	}

	@Test
	public void groupingIsUndoneIntoTheSeparateObjects() {
		twoStrokes();
		ctrl(KeyEvent.KEYCODE_A);
		assertTrue(note.editor.drawManager.toggleGroup());
		assertEquals(1, page.size);
		note.toolHandler.advance();
		assertEquals(2, page.size);
		assertTrue(((Element) page.head).type != 60 && ((Element) page.tail).type != 60);
	}

	@Test
	public void frameDrawnWithTheFrameToolIsAddedAndUndoRemovesIt() {
		int pen = note.colorPicker.getPenStyle();
		// The pen-type button of the frame tool saves brush 75.
		note.colorPicker.saveRecentBrush(75);
		try {
			note.onModeChanged(3, true);
			settle();
			drag(100, 100, 150, 200);
			assertEquals(1, page.marks.count);
			note.toolHandler.advance();
			assertEquals(0, page.marks.count);
		} finally {
			note.colorPicker.saveRecentBrush(pen);
		}
	}

	@Test
	public void gridPickedForThePenRedrawsThePage() {
		int grid = AppSettings.load(note).defaultGrid;
		note.onModeChanged(3, true);
		settle();
		// The right edge handle, dragged, opens the pen's panel in pen mode.
		note.scrollLayout.showColorPicker(3, 0xff000000, false, false, 255);
		note.scrollLayout.openDefault();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		note.scrollLayout.computeScroll();
		ViewGroup grids = (ViewGroup) note.findViewById(R.id.grid_container);
		// The panel slides in off the laid-out page; its strip of grids is laid out as shown.
		grids.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		grids.layout(0, 0, 600, grids.getMeasuredHeight());
		View other = grids.getChildAt(grid == 1 ? 2 : 1);
		long t = SystemClock.uptimeMillis();
		// The page as drawn last is held in the editor's cache.
		note.editor.layoutCache.setMode(3);
		grids.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, other.getLeft() + 2, other.getTop() + 2, 0));
		grids.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, other.getLeft() + 2, other.getTop() + 2, 0));
		note.scrollLayout.hideContent(true);
		// The panel slides out; when it is gone its choices are applied.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		note.scrollLayout.computeScroll();
		assertTrue(AppSettings.load(note).defaultGrid != grid);
		assertEquals(0, note.editor.layoutCache.getMode());
		AppSettings.setDefaultGrid(grid);
	}

	/** Picking an item on the page hit-tests the pixels drawn for it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectedObjectIsBroughtToFront() {
		twoStrokes();
		Element first = (Element) page.head;
		selectButton();
		tap(160, 100);
		assertTrue(first.selected);
		assertEquals(1, note.editor.drawManager.getSelectionCount());
		note.toolbarMenu.menuGroup.upButton.performClick();
		assertSame(first, page.tail);
		note.toolHandler.advance();
		assertSame(first, page.head);
	}

	/** The objects' round handle, drawn where a frame draws it (the host draws no frames). */
	private Rect handle() {
		note.editor.inputHandler.drawOverlay(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)),
				note.editor.getScrollX(), note.editor.getScrollY(), AppSettings.currentHint.getScale(note.selectionEnd));
		return ReflectionHelpers.getField(note.editor.inputHandler, "bounds");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectedObjectsMoveWithADragAndGrowWithTheirHandle() {
		twoStrokes();
		selectButton();
		// A line drawn across both selects them.
		drag(160, 80, 0, 140);
		assertEquals(2, note.editor.drawManager.getSelectionCount());
		RectF line = ((Element) page.head).bounds, was = new RectF(line);
		drag(160, 100, 40, 30);
		assertEquals(was.left + 40, line.left, 1);
		assertEquals(was.top + 30, line.top, 1);
		// The handle dragged a quarter further from the selection's centre scales it up.
		RectF both = new RectF(line);
		both.union(((Element) page.tail).bounds);
		Rect handle = handle();
		drag(handle.centerX(), handle.centerY(), (handle.centerX() - both.centerX()) / 4, (handle.centerY() - both.centerY()) / 4);
		assertTrue(line.width() > was.width());
	}

	@Test
	public void selectHandleLetGoWithNothingSelectedOffersToSelectAll() {
		twoStrokes();
		selectButton();
		Rect handle = handle();
		tap(handle.centerX(), handle.centerY());
		assertEquals(View.VISIBLE, note.findViewById(R.id.cmd2_bar).getVisibility());
		assertEquals(note.getString(R.string.prompt_select_all_objects), ((TextView) note.findViewById(R.id.cmd2_txt)).getText().toString());
	}

	@Test
	public void copiedObjectsArePastedOntoThePage() {
		twoStrokes();
		ctrl(KeyEvent.KEYCODE_A);
		ctrl(KeyEvent.KEYCODE_C);
		ShadowLooper.idleMainLooper();
		ctrl(KeyEvent.KEYCODE_V);
		ShadowLooper.idleMainLooper();
		assertEquals(4, page.size);
	}

	@Test
	public void copiedBoldTextIsPastedWithItsStyle() {
		note.onModeChanged(1, true);
		note.editor.setText("bold plain ");
		note.editor.setSelection(0, 4);
		// The bar shows its selection row once the selection rests.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		note.toolbarMenu.menuGroup.boldTextButton.performClick();
		note.toolbarMenu.menuGroup.copyButton.performClick();
		note.editor.setSelection(note.editor.length());
		note.undoHandler.paste();
		Spanned text = note.editor.getText();
		assertEquals("bold plain bold", text.toString());
		BoldStyleSpan[] bold = text.getSpans(11, 15, BoldStyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(11, text.getSpanStart(bold[0]));
	}

	@Test
	public void tapOnEmptySpaceCreatesATextBoxThatKeepsItsText() {
		note.editor.setText("");
		note.onModeChanged(5, true);
		settle();
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
		assertEquals(View.VISIBLE, note.editor.textBoxManager.textBox.getVisibility());
		// Typed as the keyboard does, into the box's own text.
		note.editor.textBoxManager.textBox.getText().append("boxed");
		note.onModeChanged(0, true);
		assertTrue(page.tail instanceof TextBox2);
		assertEquals("boxed", ((TextBox2) page.tail).text.toString());
	}

	@Test
	public void fptShowsNumberedFramesAndStepsThroughThem() {
		for (int i = 0; i < 2; i++) {
			Box frame = new Box();
			frame.bounds = new RectF(10, 10 + 300 * i, 200, 200 + 300 * i);
			page.marks.add(frame, true);
		}
		note.onModeChanged(6, true);
		ViewGroup numbers = (ViewGroup) note.findViewById(R.id.fpt_numbers);
		assertEquals(2, numbers.getChildCount());
		// One press of a key moves one frame.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(numbers.getChildAt(0).isSelected());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(numbers.getChildAt(1).isSelected());
		assertFalse(numbers.getChildAt(0).isSelected());
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(numbers.getChildAt(0).isSelected());
	}

	@Test
	public void fptBrushMarksAFrameWithADragAndThePenPanelShowsIt() {
		// The pen panel's FPT button asks for the key app while the app is not registered; the
		// test begins behind that check, with the brush the button chooses as the current one.
		note.colorPicker.saveRecentBrush(Brush.highlighter.type);
		note.onModeChanged(3, true);
		settle();
		// A tap on the toolbar's selected brush opens the pen panel, which selects the FPT button.
		note.toolbarMenu.menuGroup.findViewWithTag(Brush.highlighter.type).performClick();
		TextView fpt = (TextView) note.findViewById(R.id.fpt);
		assertTrue(fpt.isSelected());
		assertEquals("FPT", fpt.getText().toString());
		note.scrollLayout.hideContent(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		note.scrollLayout.computeScroll();
		// A frame is dragged open diagonally.
		drag(100, 100, 150, 200);
		assertEquals(1, page.marks.count);
		assertEquals(0, page.size);
	}

	@Test
	public void fptPreferenceSetsTheSlideSpeedThatAdvancesTheFrames() {
		for (int i = 0; i < 2; i++) {
			Box frame = new Box();
			frame.bounds = new RectF(10, 10 + 300 * i, 200, 200 + 300 * i);
			page.marks.add(frame, true);
		}
		note.onModeChanged(6, true);
		note.onMenuItemSelected(0, new RoboMenuItem(26));
		PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View popup = window.getContentView();
		SeekBar speed = (SeekBar) popup.findViewById(R.id.hw_write_speed);
		speed.setProgress(4);
		Shadows.shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		assertEquals("Slide speed: Very fast", ((TextView) popup.findViewById(R.id.hw_write_speed_txt)).getText().toString());
		window.dismiss();
		assertEquals(-1, note.editor.keyNavigator.currentIndex);
		// "Very fast" turns to the next frame after 1.5 seconds.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertEquals(0, note.editor.keyNavigator.currentIndex);
		AppSettings.setFptTimeout(0);
	}

	/** A new page with one frame, saved. */
	private NoteEntry framedPage() {
		NoteEntry entry = NoteManager.getNotes().createNoteInCategory(note, "##all", null);
		NoteFile file = new NoteFile(entry.folder, entry.fileName, null, null);
		Box frame = new Box();
		frame.bounds = new RectF(10, 10, 200, 200);
		file.document.marks.add(frame, true);
		file.document.dirty = true;
		assertTrue(file.save(note, true, false, true));
		return entry;
	}

	@Test
	public void nextAndPreviousFptItemsWhilePlayingOpenTheNeighbouringFramedPages() throws InterruptedException {
		NoteEntry first = framedPage(), second = framedPage();
		note.openNoteLater(first.fileName, true, false);
		TestDevice.awaitPage();
		assertEquals(first.fileName, AppSettings.currentHint.storage);
		note.onModeChanged(6, true);
		note.findViewById(R.id.fpt_play).performClick();
		note.onMenuItemSelected(0, new RoboMenuItem(22));
		TestDevice.awaitPage();
		assertEquals(second.fileName, AppSettings.currentHint.storage);
		note.onMenuItemSelected(0, new RoboMenuItem(21));
		TestDevice.awaitPage();
		assertEquals(first.fileName, AppSettings.currentHint.storage);
	}

	@Test
	public void fptBarPromptsForFramesOnAPageWithout() {
		note.onModeChanged(6, true);
		TextView prompt = (TextView) note.findViewById(R.id.fpt_prompt);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals("No frames on this page: mark them with the FPT pen", prompt.getText().toString());
	}

	@Test
	public void eyedropperColourBecomesThePensWithPickAgain() {
		note.onModeChanged(3, true);
		settle();
		note.toolbarMenu.menuGroup.pickerButton.performClick();
		// The host does not draw the page: its picture is set to the colour to be picked.
		note.editor.layoutCache.getBitmap().eraseColor(0xff3366cc);
		tap(200, 300);
		assertTrue(((TextView) note.findViewById(R.id.cmd_txt)).getText().toString().contains("3366CC"));
		tap(note.findViewById(R.id.cmd_ok_txt));
		assertEquals(0xff3366cc, note.colorPicker.getCurrentColor());
		// Back to the pen, the first stroke draws in the picked colour.
		note.toolbarMenu.menuGroup.findViewWithTag(note.colorPicker.getPenStyle()).performClick();
		drag(60, 200, 120, 0);
		assertEquals(1, page.size);
		assertEquals(0xff3366cc, ((PolyShape) page.tail).color);
	}

	@Test
	public void findSelectsMatchesAndItsBarStepsNextAndPrevious() {
		note.onModeChanged(1, true);
		note.editor.setText("one two one");
		FindHelper.search(note, 0, 0, "one", 0, false);
		assertEquals(0, note.editor.getSelectionStart());
		assertEquals(3, note.editor.getSelectionEnd());
		assertEquals("Finding one", ((TextView) note.findViewById(R.id.sb_txt)).getText().toString());
		// The bar offers "previous" on its OK button and "next" on its cancel button.
		note.findViewById(R.id.sb_cancel).performClick();
		assertEquals(8, note.editor.getSelectionStart());
		note.findViewById(R.id.sb_ok).performClick();
		assertEquals(0, note.editor.getSelectionStart());
		FindHelper.search(note, 0, 0, "three", 0, false);
		assertEquals("Not found: three", ((TextView) note.findViewById(R.id.sb_txt)).getText().toString());
	}

	@Test
	public void tappedLinksNameTheFileOrSearchTheyOpen() {
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("list.txt bread");
		SpanUtils.applyLinkSpan(text, 0, 8, 4, "list.txt");
		SpanUtils.applyLinkSpan(text, 9, 14, 1, "0_bread");
		note.editor.setText(text);
		LinkSpan[] links = note.editor.getText().getSpans(0, text.length(), LinkSpan.class);
		links[0].onClick(note.editor);
		assertEquals("Open the file? list.txt", ((TextView) note.findViewById(R.id.cmd_txt)).getText().toString());
		links[1].onClick(note.editor);
		assertEquals("Run the search? bread", ((TextView) note.findViewById(R.id.cmd_txt)).getText().toString());
	}

	@Test
	public void attachedRecordingPlaysWithItsPageMarksAndPauses() throws Exception {
		// A recording of 125 s whose sidecar marks two pages, the second 5 s in.
		File mp3 = new File(note.getCacheDir(), "rec.mp3");
		try (FileWriter w = new FileWriter(mp3)) {
			w.write("ID3");
		}
		try (FileWriter w = new FileWriter(new File(note.getCacheDir(), "rec.fir"))) {
			w.write("1700000000000,1700000300000;5,7");
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(125400, 0));
		note.sidePanel.openAudio(mp3.getPath());
		assertEquals(View.VISIBLE, note.findViewById(R.id.audio_bar).getVisibility());
		assertEquals(125, note.sidePanel.duration);
		assertEquals(2, note.sidePanel.pageOffsets.size());
		assertEquals(View.VISIBLE, note.findViewById(R.id.audio_pause).getVisibility());
		note.findViewById(R.id.audio_pause).performClick();
		assertEquals(View.VISIBLE, note.findViewById(R.id.audio_play).getVisibility());
		assertEquals(View.GONE, note.findViewById(R.id.audio_pause).getVisibility());
	}
}
