/*
 * Abstract activity that holds the note editor's shared UI state and the helpers built on it, and
 * supplies behavior its subclasses share: input-choice and image-source popups, command bars for
 * links, fills and text color, delete prompts, toasts, keyboard hiding and copy. Routing rests on
 * activeTarget: 1 and 2 mean the editor, 5 the floating text box while it is visible, and 4 the
 * drawing selection. Subclasses handle mode switching and react to keyboard and visible-area
 * changes through the abstract methods. onTaskStart and onTaskEnd flip isEditing and isIdle, and
 * onNewIntent accepts new intents only while isEditing is false.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.commonviews.ScrollSettleListener;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.dialog.TaskCallbacks;
import com.selrara.fiinote.editor.action.EditRecorder;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.gesture.GestureActions;
import com.selrara.fiinote.editor.gesture.GestureController;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.editor.topmenu.CommandBar2;
import com.selrara.fiinote.editor.topmenu.TopMenuController;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileAssocDb;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AutoSaveHost;
import com.selrara.fiinote.io.AutoSaver;
import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.text.CheckboxSpan;

import java.io.File;

public abstract class FiiNoteBase extends Activity implements TaskCallbacks, ScrollSettleListener, AutoSaveHost {

	public static int idleDelayMs = 1000;
	public static int autoSaveDelayMs = 6000;
	public static int toastLongDelayMs = 6000;
	public static int promptDelayMs = 11000;

	// 524288 is InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
	protected static void applyInputTypeMode(int mode, FiiEditText edit) {
		// Mode 1 clears the no-suggestions flag unless the noSuggestion setting is on. In that
		// case it falls to the next branch and sets the flag like mode 2. Other modes leave the
		// input type alone. A zero input type is never touched, and the flag is written only when
		// it would actually flip.
		if (mode == 1 && !AppSettings.load((Context) null).noSuggestion) {
			int flags = edit.getInputType();
			if (flags != 0 && (524288 == (flags & 524288))) {
				edit.setInputType(flags & (~524288));
			}
		} else if (mode == 2 || mode == 1) {
			int flags = edit.getInputType();
			if (flags != 0 && (524288 != (flags & 524288))) {
				edit.setInputType(flags | 524288);
			}
		}
	}

	/**
	 * Offers camera and gallery, plus crop only when the file exists, and hands the choice to a
	 * FileChoiceListener. The popup is 130 times AppSettings.scale wide, widened to the owner's
	 * width, and dx centres it under the owner. For example, an owner 100 wide with width 130
	 * gives dx -15.
	 */
	static void showImageSourceMenu(FiiNoteBase base, View owner, File file, int requestCode, String extra) {
		base.hideKeyboard(true);

		String[] menus = file != null && file.exists()
				? new String[] { base.getString(R.string.camera), base.getString(R.string.gallery), base.getString(R.string.crop) }
				: new String[] { base.getString(R.string.camera), base.getString(R.string.gallery) };

		int width = (int) (130 * AppSettings.scale);
		FileChoiceListener listener = new FileChoiceListener(base, file, requestCode, extra);

		int owWidth = owner.getWidth();
		if (width < owWidth)
			width = owWidth;

		ListMenu menu = new ListMenu(base, new AutoListAdapter(base, R.layout.popup_menu_list_item2, R.id.list_item_tv, menus), -1, width);
		menu.setListener(listener);
		int dx = owWidth > 0 ? (-width + owWidth) / 2 : 0;
		menu.popup.showAsDropDown(owner, dx, 0);
	}

	public boolean isKeyboardVisible;
	public GestureActions gestureHandler;
	public boolean isEditing;
	/** Lifecycle status: 0 running; other values are the start or error codes FiiNote and CompactFiiNote set. */
	public int currentMode;
	public boolean isTextChanged;
	/**
	 * Input preference: showKeyboardForMode passes 1 or 2 straight to onModeChanged in target 5,
	 * and with 3 showInputMenu lets the handwriteFirst setting pick keyboard or handwriting.
	 */
	public int inputType = 3;
	public int activeTarget;
	public int pendingAction = 0;
	public boolean isAutoSave = true;
	public InputMethodManager inputMethodManager;
	public Editor editor;

	public BgView backgroundView;
	public CommandBar topMenu;
	public GestureController touchHandler;
	public boolean isMenuOpen;
	public ScrollFrameLayout scrollLayout;
	public ColorPrefs colorPicker;
	public CommandBar2 promptBar;
	public boolean isSelectionMode;
	public int selectionStart;
	public int selectionEnd;
	public int cursorPosition;
	public int scrollPosition;
	public final ScreenWakeController keyHandler = new ScreenWakeController(this);

	public boolean isToolbarVisible;

	public boolean isSaved;
	public boolean isFinishing;
	public FileAssocDb settingsHolder;
	public boolean isPenMode;
	public boolean isHardKeyboard;
	public boolean isZoomed;

	/**
	 * The editor and the views are still null when these helpers are built during field
	 * initialisation, before onCreate.
	 */
	final public ActivityResultHandler menuHandler = new ActivityResultHandler(this);
	final public EditRecorder toolHandler = new EditRecorder(this);
	final public ClipHelper undoHandler = new ClipHelper(this);

	public boolean isIdle = true;

	public boolean isLocked;

	public int imageIndex = -1;
	public long lastActionTime;
	public final AutoSaver historyHolder = new AutoSaver(new FiiNoteCallbacks(this));

	public TopMenuController toolbarMenu = new TopMenuController(this);
		
	/**
	 * Shows the prompt, with a duration argument of 5000, only when the current document has
	 * elements. The return value tells the caller whether anything was shown.
	 */
	public final boolean promptSelectAllObjects() {
		if ((AppSettings.currentHint.document.size > 0)) {

			promptBar.show(getString(R.string.prompt_select_all_objects), new DeleteAllClickListener(this), 5000);
			return true;
		}
		return false;
	}

	@Override
	public final void onTaskStart() {
		isEditing = true;
		isIdle = false;
	}

	/**
	 * Reuses the single toast field, so repeated calls update one Toast. cancelToast nulls it so
	 * that the next call builds a fresh one.
	 */
	public final void showToast(int resID, int duration) {
		if (toast == null)
			toast = Toast.makeText(this, resID, duration);
		else {
			toast.setText(resID);
			toast.setDuration(duration);
		}
		toast.show();
	}

	private Toast toast;

	public final void applyTypeface(Typeface face) {
		editor.setTypeface(face);
		editor.textBoxManager.textBox.setTypeface(face);
		PaintPool.textPaint.setTypeface(face);
		toolbarMenu.setTypeface(face);
	}

	public final void showInputMenu(View owner) {
		// A null owner applies the input choice directly: it hides command bar 0, switches to mode
		// 5 and marks the select button. It then opens the soft keyboard on the visible text box,
		// unless inputType is 2, or 3 with handwriteFirst set; in those cases it shows the
		// selection controller instead.
		if (owner == null) {

			topMenu.hideIfCurrent(0);
			onModeChanged(5, false);

			if (toolbarMenu.menuGroup.selectButton != null) {
				toolbarMenu.menuGroup.selectButton.setSelected(true);
			}
			if (editor.textBoxManager.textBox.getVisibility() == View.VISIBLE) {
				if (inputType != 2 && (inputType != 3 || !AppSettings.load((Context) null).handwriteFirst)) {

					inputMethodManager.showSoftInput(editor.textBoxManager.textBox, 0);
				} else
					editor.selectionController.show();
			}

		} else {
			// With an owner, it offers keyboard or handwriting in a popup that is sized and
			// centred like showImageSourceMenu's, and ShowKeyboardListener handles the choice.
			this.hideKeyboard(true);

			String[] menus = { getString(R.string.keyboard), getString(R.string.handwrite) };

			int width = (int) (130 * AppSettings.scale);

			int dx = 0;
			int owWidth = owner.getWidth();
			if (width < owWidth)
				width = owWidth;
			if (owWidth > 0)
				dx = (-width + owWidth) / 2;

			ListMenu menu = new ListMenu(this, new AutoListAdapter(this, R.layout.popup_menu_list_item2, R.id.list_item_tv, menus), -1, width);
			menu.setListener(new ShowKeyboardListener(this));
			menu.popup.showAsDropDown(owner, dx, 0);
		}
	}

	public final void showImageMenu(LinkShape link) {
		// imageIndex counts only the LinkShape elements that come before link, so for [link A,
		// poly, link B] it is 1 for B. It stays -1 when link is absent, and then no menu is shown.
		int i = 0;
		imageIndex = -1;
		for (ListNode n = AppSettings.currentHint.document.head; n != null; n = n.next) {
			if (n == link) {
				imageIndex = i;
				break;
			}
			if (n instanceof LinkShape) {
				i++;
			}
		}
		if (imageIndex != -1) {
			String label;
			// With colorIndex and lineWidth both nonzero, the label is the text after the first
			// "::", so "a::b" gives "b". Otherwise it is the whole target.
			if (link.target == null) {
				label = getString(R.string.tap_to_add_image);
			} else if (link.colorIndex != 0 && link.lineWidth != 0) {
				// show the part after "::", nothing when the target starts with it
				int sep = link.target.indexOf("::");
				if (sep == -1)
					label = link.target;
				else if (sep == 0)
					label = "";
				else
					label = link.target.substring(sep + 2);
			} else {
				label = link.target;
			}
			// The open button and its listener exist only when there is a target and both
			// colorIndex and lineWidth are nonzero; otherwise both are null.
			topMenu.show(

					label,

					getString(R.string.replace), new OpenImageClickListener(this, link),

					link.target != null && link.colorIndex != 0 && link.lineWidth != 0 ? getString(R.string.open) : null,

					link.target != null && link.colorIndex != 0 && link.lineWidth != 0 ? new ViewImageClickListener(this, link) : null,

					new ImageFrameClickListener(this, link),

					true, true, true,
					0, true);
		}
	}

	final public void showFillMenu(PolyShape e) {
		// A strokeIndex whose top byte is zero counts as no fill. Otherwise the title is the value
		// in upper-case hex, so 0xFF00FF00 shows "# FF00FF00", and the first button is labelled
		// no_fill.
		if ((~0xffffff & e.strokeIndex) == 0) {
			topMenu.show(getString(R.string.no_fill),

			getString(R.string.change_color), new ItemSelectListener(this, e),

			"+ A", new ShowPanelListener(this),

			new ItemPickListener(this, e),

			true, true, true,
			0, true);
		} else {
			topMenu.show("# " + Integer.toHexString(e.strokeIndex).toUpperCase(),

			getString(R.string.no_fill), new ColorChangeListener(this, e),

			"+ A",

			new ShowCurrentPanelListener(this),
			new ItemApplyListener(this, e),

			true, true, true,
			0, true);
		}
	}

	final public void showTextColorMenu(CheckboxSpan span, View view) {
		topMenu.show(

		getString(R.string.change_color), "\u2191",

		new ToolbarActionListener(this, span, view),

		"\u2193",

		new ToolbarToggleListener(this, span, view),

		new ToolbarOpenListener(this, span, view),

		true, true, true,
		0, true);
	}

	public final void showToast(CharSequence text, int duration) {
		if (toast == null)
			toast = Toast.makeText(this, text, duration);
		else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public abstract void onKeyboardStateChanged(boolean codeOnly);

	/**
	 * This class calls it with 5 from showInputMenu, and with 1 or 2 and user true from
	 * showKeyboardForMode.
	 */
	public abstract boolean onModeChanged(int m, boolean user);

	public abstract boolean onVisibleAreaChanged(Rect visibleArea);

	@Override
	public final void onTaskEnd() {
		isEditing = false;
		isIdle = true;
	}

	public abstract boolean canEdit();

	public final void hideKeyboard(boolean quitSelection) {

		// Soft input is hidden from the editor's window for target 1, or from the text box's
		// window for target 5 while the box is visible. Exceptions are printed and swallowed, so
		// the caller always continues.
		if (activeTarget == 1 || (activeTarget == 5 && editor.textBoxManager.textBox.getVisibility() == View.VISIBLE)) {
			try {
				inputMethodManager.hideSoftInputFromWindow((activeTarget == 1 ? editor : editor.textBoxManager.textBox).getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only targets 2 and 5 have a selection controller to dismiss, and only when quitSelection
		// is true.
		if (quitSelection && (activeTarget == 2 || activeTarget == 5)) {
			if (editor.selectionController.isVisible()) {
				editor.selectionController.hide();
			}
		}

	}

	/**
	 * If cutOrCopy does not take the input in mode 5, a non-empty text box becomes a one-element
	 * page handed to copyClip. On cancel the keyboard state is reported first.
	 */
	public final void applyEditResult(boolean ok) {

		if (activeTarget == 1 || activeTarget == 2 || (activeTarget == 5 && editor.textBoxManager.textBox.getVisibility() == View.VISIBLE)) {

			if (!editor.textInput.cutOrCopy(ok)) {
				if (activeTarget == 5 && editor.textBoxManager.textBox.getText().length() > 0 && editor.textBoxManager.selected != null) {

					Page newPage = new Page();
					newPage.addElement(editor.textBoxManager.selected.duplicate(this, null, null));
					if (!ok) {
						this.onKeyboardStateChanged(false);
					}

					undoHandler.copyClip(AppSettings.currentHint.getAttachDir(), newPage, backgroundView.backgroundPainter.backgroundColor, ok);
				}
			}

		} else if (activeTarget == 4) {

			// Target 4 copies the drawing selection through the draw manager instead.
			editor.drawManager.copySelected(ok);
		}
	}

	public boolean isBackAllowed() {
		return true;
	}

	@Override
	public final AutoSaver getAutoSaver() {
		return historyHolder;
	}

	/**
	 * Drops pen state, the menu cache, editor resources and the bitmap cache once scrolling
	 * settles. The null check covers a call made before the editor exists.
	 */
	@Override
	public void onScrollSettled() {
		Brush.pen.clearState();
		AppSettings.clearMenuCache();
		if (editor != null)
			editor.releaseResources();
		BitmapCache.instance.clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isHardKeyboard = newConfig.keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The last draw time is stamped only when the isFinishing field is set; the field, not
		// Activity.isFinishing(), decides this.
		if (isFinishing)
			AppSettings.setLastDrawTime(System.currentTimeMillis());
		super.onDestroy();
		Log.d("FreeNote", "FiiNote onDestroy");
		if ((editor != null)) {
			editor.releaseResources();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// While isEditing is set, the new intent is dropped, so getIntent keeps returning the one
		// being processed.
		if (!isEditing)
			setIntent(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	public final void showKeyboardForMode() {
		// Acts only when no text target is active, that is, not 1 or 2, and not 5 with the text
		// box visible.
		if (activeTarget != 2 && activeTarget != 1 && (activeTarget != 5 || editor.textBoxManager.textBox.getVisibility() != View.VISIBLE)) {
			// In target 5, an inputType of 1 or 2 is reused. Otherwise, background index 2 gives
			// mode 2 and index 1 gives mode 1. Any other index gives 1 unless handwriteFirst is
			// set, so index 0 with handwriteFirst gives 2.
			if (activeTarget == 5 && (inputType == 2 || inputType == 1)) {
				onModeChanged(inputType, true);
			} else {
				int orientation = AppSettings.currentHint.getBackgroundIndex();
				onModeChanged((orientation != 2 && (orientation == 1 || !AppSettings.load((Context) null).handwriteFirst)) ? 1 : 2, true);
			}
		}
	}

	/**
	 * Returns null for target 4, or for target 5 with the box hidden, so callers must check.
	 */
	public final FiiEditText getActiveEditText() {
		if ((activeTarget == 1 || activeTarget == 2)) {
			return editor;
		}
		if ((activeTarget == 5 && editor.textBoxManager.textBox.getVisibility() == View.VISIBLE)) {
			return editor.textBoxManager.textBox;
		}
		return null;
	}

	public final void clearSelectionUi() {
		backgroundView.backgroundPainter.release();
		BitmapCache.instance.clear();
	}

	public final void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 * Uses the same guard and duration as promptSelectAllObjects, with ClearDrawListener handling
	 * the confirmation.
	 */
	public final boolean promptDeleteAllObjects() {
		if ((AppSettings.currentHint.document.size > 0)) {

			promptBar.show(getString(R.string.prompt_delete_all), new ClearDrawListener(this), 5000);
			return true;
		}
		return false;
	}

}
