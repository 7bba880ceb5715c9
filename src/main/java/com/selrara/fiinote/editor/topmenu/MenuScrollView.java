/*
 * Builds and runs a sideways-scrolling strip of tool cells for the note editor. layoutItems
 * rebuilds the strip for the active target: it moves the old children into two reuse pools, works
 * out cellWidth and columnCount from the parent width, then adds icon buttons, brush buttons and
 * colour cubes in a fixed order and stores the buttons in the public fields that the click
 * listeners and the toggle methods read. clearButtonRefs runs at the start of each rebuild, so a
 * field is non-null only if the current layout created that button. Touch handling snaps the
 * scroll to whole pages of columnCount cells, and delayed refresh or hide requests go through a
 * Handler as messages 1 and 2.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.android.CheckableImageView;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.NoteModeButtons;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

import java.util.LinkedList;

public class MenuScrollView extends HorizontalScrollView
{

	/**
	 * Number of whole cells that fit the parent width. layoutItems sets it to zero first and
	 * leaves it at zero when it returns early, and onTouchEvent skips snapping while it is zero.
	 */
	private int columnCount;
	/**
	 * Pixel width of one cell, worked out in layoutItems before any view is obtained. obtainButton
	 * and obtainColorCube apply it to new views and to reused ones whose width differs.
	 */
	private int cellWidth;
	/**
	 * Set by casting the inflating Context, so this view must be inflated by a FiiNoteBase or the
	 * constructor throws ClassCastException.
	 */
	FiiNoteBase activity;
	public CheckableImageView undoButton;
	public CheckableImageView redoButton;
	public CheckableImageView selectButton;
	public CheckableImageView pasteButton;
	public CheckableImageView alignRightButton;
	public CheckableImageView alignButton;
	public CheckableImageView boldButton;
	public CheckableImageView underlineButton;
	public CheckableImageView italicButton;
	public CheckableImageView aaButton;
	public CheckableImageView alignMiddleButton;
	public CheckableImageView alignOtherButton;
	public CheckableImageView boldTextButton;
	public CheckableImageView strikeButton;
	public CheckableImageView noFormatButton;
	public CheckableImageView highlightButton;
	public CheckableImageView sbButton;
	public CheckableImageView xbButton;
	public CheckableImageView kxButton;
	public CheckableImageView ygButton;
	public CheckableImageView tqButton;
	public CheckableImageView yyButton;
	public CheckableImageView linkButton;
	public CheckableImageView underlineTextButton;
	public CheckableImageView italicTextButton;
	public CheckableImageView aaTextButton;
	public CheckableImageView eraserButton;
	public CheckableImageView cutButton;
	public CheckableImageView copyButton;
	public CheckableImageView deleteButton;
	public CheckableImageView groupButton;
	public CheckableImageView upButton;
	public CheckableImageView downButton;
	public CheckableImageView handButton;
	public CheckableImageView aButton;
	public CheckableImageView pickerButton;
	public CheckableImageView dottedLineButton;
	public CheckableImageView rightButton;
	public CheckableImageView huabiButton;
	/**
	 * The cube last added with selected set to true. When more than one is added selected, the
	 * last one wins; toggleBold deselects and reselects it.
	 */
	public ColorCubeView selectedColorCube;
	/**
	 * The brush or tool cell that is marked selected. layoutItems sets it to the first brush
	 * button, updateSelection and selectPicker move it, and isEraserSelected and isPickerSelected
	 * compare against it by identity.
	 */
	public CheckableImageView selectedTool;
	// Read by MenuClickListener; layoutItems creates no such buttons, so they stay null.
	public CheckableImageView keyboardButton;
	public CheckableImageView eraserOffButton;
	public CheckableImageView lineSpacingButton;
	
	/**
	 * Raw screen X of the last ACTION_DOWN. onTouchEvent compares the lift position against it to
	 * choose which way to snap.
	 */
	private float downX;
	private boolean locked;

	
	static final String[] ZOOM_LABELS = { "x 0.5", "x 0.67", "x 1.5", "x 2" };

	/**
	 * Reuse pools filled by layoutItems from the removed children. obtainButton and
	 * obtainColorCube take from the tail, so the most recently pooled view is reused first; the
	 * raw lists need casts on removal.
	 */
	private LinkedList recycledButtons = new LinkedList();
	private LinkedList recycledCubes = new LinkedList();
	/**
	 * One listener instance is shared by every cell of its kind. Icon buttons from addIconButton
	 * get buttonClickListener, brush buttons get fillClickListener, and cubes get
	 * colorClickListener once, when they are first created.
	 */
	private View.OnClickListener buttonClickListener = new MenuClickListener(this);
	private View.OnClickListener fillClickListener = new PenTypeClickListener(this);
	private View.OnClickListener colorClickListener = new ScrollItemClickListener(this);
	ListMenuCallback linkMenuListener = new SelectOptionPopupCallback(this);
	ListMenuCallback menuListener = new LineScalePopupCallback(this);
	
	/**
	 * The cast below fixes the host type; every later use of activity assumes a FiiNoteBase.
	 */
	public MenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (FiiNoteBase)context;
	}

	/**
	 * Takes a pooled or new button, sets its icon, the shared click listener and its background,
	 * and then appends it. Buttons are appended in call order, so the order of calls in
	 * layoutItems is the order of the strip from left to right.
	 */
	private CheckableImageView addIconButton(LinearLayout parent, int icon, int bgID) {
		CheckableImageView button = obtainButton();
		button.setImageResource(icon);
		button.setOnClickListener(buttonClickListener);
		button.setBackgroundResource(bgID);
		AppUtils.refreshImage(button);
		parent.addView(button);
		return button;
	}

	/**
	 * Adds a cube for a colour value and records it as selectedColorCube when it is selected.
	 * setValueColor receives both the value as passed and the colour that is drawn.
	 */
	private ColorCubeView addColorCube(LinearLayout parent, int color, boolean selected) {
		ColorCubeView cube = obtainColorCube();
		// Values of 8 or less go through PaintPool.resolveColor after colorPicker.getColor; larger
		// values use colorPicker.getColor directly. showColorMenu applies the same rule.
		cube.setValueColor(color,  color<=8? PaintPool.resolveColor(activity.colorPicker.getColor(color)): activity.colorPicker.getColor(color));
		parent.addView(cube);
		cube.setSelected(selected);
		if (selected) selectedColorCube = cube;
		return cube;
	}

	// Shows the link menu (search, URL, page, bookmark, contact) below the anchor view.
	static void showLinkMenu(MenuScrollView view, View anchor) {
		if (view.activity instanceof FiiNote) {
			// Hides the scroll layout content before the popup opens; this happens only for a
			// FiiNote host, the same check that adds linkButton in layoutItems.
			view.activity.scrollLayout.hideContent(true);
			String[] items = { view.activity.getString(android.R.string.search_go),
					view.activity.getString(R.string.url),
					view.activity.getString(R.string.page),
					view.activity.getString(R.string.bookmark),
					view.activity.getString(R.string.contact) };
			// The popup is 130 × scale pixels wide, or as wide as the anchor if that is wider. At
			// scale 2 it is 260 px, and under a 300 px anchor it becomes 300 px.
			int popupWidth = (int)(130.0F * AppSettings.scale);
			int width = anchor.getWidth();
			if (popupWidth < width) {
				popupWidth = width;
			}
			AutoListAdapter adapter = new AutoListAdapter(view.activity,
					R.layout.popup_menu_list_item2, R.id.list_item_tv, items);
			ListMenu popup = new ListMenu(view.activity, adapter, -1, popupWidth);
			popup.setListener(view.linkMenuListener);
			// Centres the popup under the anchor: a 260 px popup under a 100 px anchor gets (−260
			// + 100) / 2 = −80. An anchor of zero width has not been measured yet, so no offset is
			// applied.
			int offsetX = width > 0 ? (-popupWidth + width) / 2 : 0;
			popup.popup.showAsDropDown(anchor, offsetX, 0);
		}
	}

	// Shows the six recent colors as hex entries plus a "more" entry below the anchor view.
	static void showColorMenu(MenuScrollView view, View anchor, boolean primary, boolean secondary) {
		// Needs at least six recent colours. Slots 0 to 5 hold the colour labels and slot 6 holds
		// the "more" entry.
		int[] colors = view.activity.colorPicker.getRecentColors();
		CharSequence[] items = new CharSequence[7];
		for (int i = 0; i < 6; i++) {
			int color;
			if (colors[i] <= 8) {
				color = PaintPool.resolveColor(view.activity.colorPicker.getColor(colors[i]));
			} else {
				color = view.activity.colorPicker.getColor(colors[i]);
			}
			// For an opaque colour, toHexString gives eight digits and substring(2) drops the
			// alpha byte: 0xFF3366CC becomes "ff3366cc", then "FF3366CC", then "# 3366CC".
			SpannableStringBuilder builder = new SpannableStringBuilder("# "
					+ Integer.toHexString(color).toUpperCase().substring(2));
			// The span fills the whole label with the colour it names.
			builder.setSpan(new BackgroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			items[i] = builder;
		}
		items[items.length - 1] = view.activity.getString(R.string.more_);
		// The callback receives the same colors array, so list position i matches colors[i] for
		// the first six rows.
		SizeColorPopupCallback callback = new SizeColorPopupCallback(view, items, primary, secondary, colors);
		int width = anchor.getWidth();
		int popupWidth = (int)(130.0F * AppSettings.scale);
		if (popupWidth < width) {
			popupWidth = width;
		}
		AutoListAdapter adapter = new AutoListAdapter(view.activity,
				R.layout.popup_menu_list_item2, R.id.list_item_tv, items);
		ListMenu popup = new ListMenu(view.activity, adapter, -1, popupWidth);
		popup.setListener(callback);
		int offsetX = width > 0 ? (-popupWidth + width) / 2 : 0;
		popup.popup.showAsDropDown(anchor, offsetX, 0);
	}
	
	/**
	 * Dims or restores undo and redo. The state comes from the selection controller's write buffer
	 * while that controller is visible, and from toolHandler otherwise. The null checks matter
	 * because an early return in layoutItems leaves both buttons null.
	 */
	final void updateButtonStates(boolean updateTint) {
		if (undoButton != null && redoButton != null && activity != null) {
			boolean undo = (activity.editor.selectionController.isVisible() ? activity.editor.selectionController.writeArea.writeBuffer : activity.toolHandler).hasState();
			boolean redo = (activity.editor.selectionController.isVisible() ? activity.editor.selectionController.writeArea.writeBuffer : activity.toolHandler).canGoBack();
			
			AppUtils.setEnabledAlpha(undoButton, undo);
			AppUtils.setEnabledAlpha(redoButton, redo);
			
			NoteModeButtons buttons = activity.editor.dragHandler;
			// The drag-handler overlay is touched only when updateTint is true and the target is
			// neither 0 nor 6. layoutItems passes false, so only refreshButtonStates changes the
			// overlay.
			if (activity.activeTarget != 0 && activity.activeTarget != 6 && updateTint) {
				activity.editor.dragHandler.setOverlayEnabled(undo || redo);
			}
		}
	}

	/**
	 * Static entry point that also updates the overlay, through updateTint set to true.
	 */
	public static void refreshButtonStates(MenuScrollView view) {
		view.updateButtonStates(true);
	}
	
	/**
	 * New buttons get a cellWidth × MATCH_PARENT size, a centred image and a top padding of 21 ×
	 * scale pixels, and a reused button keeps that padding. A reused button has its state reset:
	 * clearing the tag matters because brush buttons carry an Integer brush type, and a stale tag
	 * would let updateSelection's findViewWithTag match an icon button.
	 */
	private CheckableImageView obtainButton() {
		CheckableImageView button;
		if (recycledButtons.isEmpty()) {
			button = new CheckableImageView(activity);
			button.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			button.setScaleType(ImageView.ScaleType.CENTER);
			button.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
		} else {
			button = (CheckableImageView)recycledButtons.removeLast();
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)button.getLayoutParams();
			if (p.width != cellWidth) {
				p.width = cellWidth;
				button.setLayoutParams(p);
			}
			
			button.setSelected(false);
			button.setChecked(false);
			button.setPressed(false);
			button.setTag(null);
			AppUtils.setEnabledAlpha(button, true);
		}
		return button;
	}
	
	/**
	 * The background and click listener are set only when a cube is created; a reused cube keeps
	 * them. Its selection is not reset here because addColorCube always sets it.
	 */
	private ColorCubeView obtainColorCube() {
		ColorCubeView cube;
		if (recycledCubes.isEmpty()) {
			cube = new ColorCubeView(activity);
			cube.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			cube.setBackgroundResource(R.drawable.scroll_menu_item_bk_stroke_selector);
			cube.setOnClickListener(colorClickListener);
		} else {
			cube = (ColorCubeView)recycledCubes.removeLast();
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)cube.getLayoutParams();
			if (p.width != cellWidth) {
				p.width = cellWidth;
				cube.setLayoutParams(p);
			}
		}
		
		return cube;
	}
	
	/**
	 * Shows the pick-colour prompt in the top menu, with the back label wired to
	 * HideMenuClickListener.
	 */
	final void pickColorFromScreen() {
		activity.topMenu.show(activity.getString(R.string.pick_color_from_screen), 
				activity.topMenu.backLabel, new HideMenuClickListener(this), null, null, 
				null, true, false, true, 0, true);
	}
	
	/**
	 * Rebuilds the strip. It does nothing if AppSettings.currentHint is null. When the target is
	 * 5, the strip follows activity.inputType. Types other than 1 to 4 return after the button
	 * fields are cleared and columnCount is zeroed, which leaves the old children in place.
	 */
	public final void layoutItems(int parentWidth, boolean lightColor) {
		if (AppSettings.currentHint == null) return;
		final LinearLayout parent;
		int viewType;
		
		columnCount = 0;
		clearButtonRefs();
		int activeTarget = activity.activeTarget;
		if (activeTarget == 5) {
			viewType = activity.inputType;
		} else {
			viewType = activeTarget;
		}
		
		// Count of fixed cells for the type. For types 1 to 3 it equals the number of fixed
		// buttons added below (10, 9 and 8), and only those types use it, to size the colour run.
		int specCount = 0;
		
		if (viewType == 1) {
			specCount = 10;
		} else if (viewType == 2) {
			specCount = 9;
		} else if (viewType == 3) {
			specCount = 8;
		} else if (viewType == 4) {
			specCount = 22;
		} else {
			return;
		}
		
		parent = (LinearLayout)findViewById(R.id.menu_parent);
		if (parent == null) return;
		cellWidth = (int)(35*AppSettings.scale);
		// parentWidth must be at least one 35*scale cell wide, or fullCells is zero and the
		// division throws. The leftover pixels are spread over the cells so a whole number of them
		// fills the width. At scale 2 and width 720: 70 px cells give 10 columns with 20 px left,
		// so cells become 72 px and columnCount stays 10.
		final int fullCells = parentWidth / cellWidth;
		cellWidth += (parentWidth % cellWidth) / fullCells;
		columnCount = parentWidth / cellWidth;
		// Wide screens are capped at about 15 columns. At scale 2 and width 1600: 70 px cells give
		// 22 full cells with 60 px left, so cells become 72 px and 22 columns; the cap then gives
		// min(106, 100) = 100 px cells and columnCount 16.
		if (columnCount >= 15) {
			cellWidth = Math.min((parentWidth / 15), (int)(50*AppSettings.scale));
			columnCount = parentWidth / cellWidth;
		}
		
		// Children are pooled by type before removeAllViews. Any child that is not a
		// CheckableImageView is cast to ColorCubeView, so menu_parent may hold only these two
		// kinds of view.
		for (int i=0, len=parent.getChildCount(); i<len; i++) {
			View view = parent.getChildAt(i);
			if (view instanceof CheckableImageView) {
				recycledButtons.addLast((CheckableImageView)view);
			} else {
				recycledCubes.addLast((ColorCubeView)view);
			}
		}
		parent.removeAllViews();
		// Operator precedence groups this as (target 1 or 2 with an editor selection) or (target 5
		// with a visible text box that has a selection). Either case gets the text-formatting
		// strip instead of the per-type strip.
		if ((activity.activeTarget == 1 || activity.activeTarget == 2) && activity.editor.hasSelection() ||
			activity.activeTarget == 5 && activity.editor.textBoxManager.textBox.getVisibility() == View.VISIBLE
			&& activity.editor.textBoxManager.textBox.hasSelection()) {
			undoButton = addIconButton(parent, lightColor? R.drawable.undo_b: R.drawable.undo_w, R.drawable.menu_background);
			redoButton = addIconButton(parent,  lightColor? R.drawable.redo_b: R.drawable.redo_w, R.drawable.menu_background);
			copyButton = addIconButton(parent,  lightColor? R.drawable.copy_b: R.drawable.copy_w, R.drawable.menu_background);
			cutButton = addIconButton(parent,  lightColor? R.drawable.cut_b: R.drawable.cut_w, R.drawable.menu_background);
			pasteButton = addIconButton(parent,  lightColor? R.drawable.paste_b: R.drawable.paste_w, R.drawable.menu_background);
			if (activity instanceof FiiNote) {
				linkButton = addIconButton(parent,  lightColor? R.drawable.link_b: R.drawable.link_w, R.drawable.menu_background);
			}
			boldTextButton = addIconButton(parent,  lightColor? R.drawable.bold_b: R.drawable.bold_w, R.drawable.menu_background);
			underlineTextButton = addIconButton(parent,  lightColor? R.drawable.u_b: R.drawable.u_w, R.drawable.menu_background);
			italicTextButton = addIconButton(parent,  lightColor? R.drawable.italic_b: R.drawable.italic_w, R.drawable.menu_background);
			aaTextButton = addIconButton(parent,  lightColor? R.drawable.aa_b: R.drawable.aa_w, R.drawable.menu_background);
			strikeButton = addIconButton(parent,  lightColor? R.drawable.strike_b: R.drawable.strike_w, R.drawable.menu_background);
			noFormatButton = addIconButton(parent,  lightColor? R.drawable.noformat_b: R.drawable.noformat_w, R.drawable.menu_background);
			// Highlight uses the stroke selector background and starts selected, followed by the
			// colour cube for value 8, also selected.
			highlightButton = addIconButton(parent,  lightColor? R.drawable.highlight_b: R.drawable.highlight_w, R.drawable.scroll_menu_item_bk_stroke_selector);
			highlightButton.setSelected(true);
			addColorCube(parent,  8, true);
			sbButton = addIconButton(parent,  lightColor? R.drawable.sb_b: R.drawable.sb_w, R.drawable.menu_background);
			xbButton = addIconButton(parent,  lightColor? R.drawable.xb_b: R.drawable.xb_w, R.drawable.menu_background);
			// These four buttons use the same icon whatever lightColor is.
			kxButton = addIconButton(parent,  R.drawable.kx_b, R.drawable.menu_background);
			ygButton = addIconButton(parent,  R.drawable.yg_b, R.drawable.menu_background);
			tqButton = addIconButton(parent,  R.drawable.tq_b, R.drawable.menu_background);
			yyButton = addIconButton(parent,  R.drawable.yy_b, R.drawable.menu_background);
			// With currentHint.rtl, this button shows the right-hand icon and alignOtherButton
			// shows the left-hand one; without rtl they swap.
			alignRightButton = addIconButton(parent,  (AppSettings.currentHint != null && AppSettings.currentHint.rtl)? lightColor?R.drawable.layright_b: R.drawable.layright_w: lightColor?R.drawable.layleft_b: R.drawable.layleft_w, R.drawable.menu_background);
			alignMiddleButton = addIconButton(parent,  lightColor?R.drawable.laymiddle_b: R.drawable.laymiddle_w, R.drawable.menu_background);
			alignOtherButton = addIconButton(parent,  (AppSettings.currentHint != null && AppSettings.currentHint.rtl)? lightColor?R.drawable.layleft_b: R.drawable.layleft_w: lightColor?R.drawable.layright_b: R.drawable.layright_w, R.drawable.menu_background);
		} else {
			// Per-type strips. Every type creates undo, redo and aButton, which the code after
			// this block and updateButtonStates rely on.
			if (viewType == 1) {
				undoButton = addIconButton(parent,  lightColor? R.drawable.undo_b: R.drawable.undo_w, R.drawable.menu_background);
				redoButton = addIconButton(parent,  lightColor? R.drawable.redo_b: R.drawable.redo_w, R.drawable.menu_background);
				selectButton = addIconButton(parent,  lightColor? R.drawable.select_b: R.drawable.select_w, R.drawable.menu_background);
				pasteButton = addIconButton(parent,  lightColor? R.drawable.paste_b: R.drawable.paste_w, R.drawable.menu_background);
				alignButton = addIconButton(parent,  lightColor? R.drawable.layleft_b: R.drawable.layleft_w, R.drawable.scroll_menu_item_bk_stroke_selector);
				aButton = addIconButton(parent,  lightColor? R.drawable.a_b: R.drawable.a_w, R.drawable.scroll_menu_item_bk_dot_selector);
				boldButton = addIconButton(parent,  lightColor? R.drawable.bold_b: R.drawable.bold_w, R.drawable.scroll_menu_item_bk_selector);
				underlineButton = addIconButton(parent,  lightColor? R.drawable.u_b: R.drawable.u_w, R.drawable.scroll_menu_item_bk_selector);
				italicButton = addIconButton(parent,  lightColor? R.drawable.italic_b: R.drawable.italic_w, R.drawable.scroll_menu_item_bk_selector);
				aaButton = addIconButton(parent,  lightColor? R.drawable.aa_b: R.drawable.aa_w, R.drawable.scroll_menu_item_bk_selector);
			} else if (viewType == 2) {
				undoButton = addIconButton(parent,  lightColor? R.drawable.undo_b: R.drawable.undo_w, R.drawable.menu_background);
				redoButton = addIconButton(parent,  lightColor? R.drawable.redo_b: R.drawable.redo_w, R.drawable.menu_background);
				selectButton = addIconButton(parent,  lightColor? R.drawable.select_b: R.drawable.select_w, R.drawable.menu_background);
				pasteButton = addIconButton(parent,  lightColor? R.drawable.paste_b: R.drawable.paste_w, R.drawable.menu_background);
				alignButton = addIconButton(parent,  lightColor? R.drawable.layleft_b: R.drawable.layleft_w, R.drawable.scroll_menu_item_bk_stroke_selector);
				aButton = addIconButton(parent,  lightColor? R.drawable.a_b: R.drawable.a_w, R.drawable.scroll_menu_item_bk_dot_selector);
				boldButton = addIconButton(parent,  lightColor? R.drawable.bold_b: R.drawable.bold_w, R.drawable.scroll_menu_item_bk_selector);
				underlineButton = addIconButton(parent,  lightColor? R.drawable.u_b: R.drawable.u_w, R.drawable.scroll_menu_item_bk_selector);
				aaButton = addIconButton(parent,  lightColor? R.drawable.aa_b: R.drawable.aa_w, R.drawable.scroll_menu_item_bk_selector);
			} else if (viewType == 3) {
				undoButton = addIconButton(parent,  lightColor? R.drawable.undo_b: R.drawable.undo_w, R.drawable.menu_background);
				redoButton = addIconButton(parent,  lightColor? R.drawable.redo_b: R.drawable.redo_w, R.drawable.menu_background);
				selectButton = addIconButton(parent,  lightColor? R.drawable.select_b: R.drawable.select_w, R.drawable.menu_background);
				pasteButton = addIconButton(parent,  lightColor? R.drawable.paste_b: R.drawable.paste_w, R.drawable.menu_background);
				handButton = addIconButton(parent,  lightColor? R.drawable.hand_b: R.drawable.hand_w, R.drawable.scroll_menu_item_bk_selector);
				// The hand button starts selected while palm rejection is on in the loaded
				// settings.
				if (AppSettings.load(activity).palmRejected) {
					handButton.setSelected(true);
				}
				aButton = addIconButton(parent,  lightColor? R.drawable.a_b: R.drawable.a_w, R.drawable.scroll_menu_item_bk_dot_selector);
				// The eraser shows the knife icon while BrushRegistry.NONE.textStyleBrush has a
				// negative size, and the plain eraser icon otherwise.
				eraserButton = addIconButton(parent,  BrushRegistry.NONE.textStyleBrush.getSize() < 0.0F? lightColor? R.drawable.e_knife_b: R.drawable.e_knife_w: lightColor? R.drawable.eraser_b: R.drawable.eraser_w, R.drawable.scroll_menu_item_bk_stroke_selector);
				pickerButton = addIconButton(parent,  lightColor? R.drawable.picker_b: R.drawable.picker_w, R.drawable.scroll_menu_item_bk_fill_selector);
			} else if (viewType == 4) {
				undoButton = addIconButton(parent,  lightColor? R.drawable.undo_b: R.drawable.undo_w, R.drawable.menu_background);
				redoButton = addIconButton(parent,  lightColor? R.drawable.redo_b: R.drawable.redo_w, R.drawable.menu_background);
				selectButton = addIconButton(parent,  lightColor? R.drawable.select_b: R.drawable.select_w, R.drawable.scroll_menu_item_red_selector);
				aButton = addIconButton(parent,  lightColor? R.drawable.a_b: R.drawable.a_w, R.drawable.scroll_menu_item_bk_dot_selector);
				copyButton = addIconButton(parent,  lightColor? R.drawable.copy_b: R.drawable.copy_w, R.drawable.menu_background);
				cutButton = addIconButton(parent,  lightColor? R.drawable.cut_b: R.drawable.cut_w, R.drawable.menu_background);
				pasteButton = addIconButton(parent,  lightColor? R.drawable.paste_b: R.drawable.paste_w, R.drawable.menu_background);
				deleteButton = addIconButton(parent,  lightColor? R.drawable.delete2_b: R.drawable.delete2_w, R.drawable.menu_background);
				groupButton = addIconButton(parent,  lightColor? R.drawable.group_b: R.drawable.group_w, R.drawable.scroll_menu_item_bk_dot_selector2);
				upButton = addIconButton(parent,  lightColor? R.drawable.up_b: R.drawable.up_w, R.drawable.scroll_menu_item_bk_selector);
				downButton = addIconButton(parent,  lightColor? R.drawable.down_b: R.drawable.down_w, R.drawable.scroll_menu_item_bk_selector);
				dottedLineButton = addIconButton(parent,  lightColor? R.drawable.dottedline1_b: R.drawable.dottedline1_w, R.drawable.scroll_menu_item_bk_stroke_selector);
				rightButton = addIconButton(parent,  lightColor? R.drawable.right_b: R.drawable.right_w, R.drawable.scroll_menu_item_bk_stroke_selector);
				addColorCube(parent,  8, true);
				huabiButton = addIconButton(parent,  lightColor? R.drawable.huabi10_b: R.drawable.huabi10_w, R.drawable.scroll_menu_item_bk_stroke_selector);
				selectButton.setSelected(true);
			}
	
			final int[] colors;
			
			if (viewType == 1) {
				colors = activity.colorPicker.getRecentColors();
				// Below 13 columns the strip gets 5 cells more than one page, so it scrolls to a
				// second page; for example 10 columns give 10 − 10 + 5 = 5 colours. At 14 columns
				// it gets 14 − 10 = 4. A negative count adds no cubes, and the count never exceeds
				// colors.length.
				int colorSlots = (columnCount < 13)? (columnCount-specCount+5): (columnCount-specCount);
				colorSlots = Math.min(colorSlots, colors.length);
				for (int i=0; i<colorSlots; i++) {
					addColorCube(parent, colors[i], i == 0);
				}
			} else if (viewType == 2) {
				colors = activity.colorPicker.getRecentColors();
				// Same sizing as type 1, but the extra 5 cells apply below 12 columns.
				int colorSlots = (columnCount < 12)? (columnCount-specCount+5): (columnCount-specCount);
				colorSlots = Math.min(colorSlots, colors.length);
				for (int i=0; i<colorSlots; i++) {
					addColorCube(parent, colors[i], i == 0);
				}
			} else if (viewType == 3) {
				// Brush-button count for type 3. At 10 columns: slotsUsed 9, shapeLen 3,
				// colorSlots 10 − 8 + 5 − 3 = 4, so 15 cells in all. At 14 columns: slotsUsed 8,
				// shapeLen 3, colorSlots 3, so 14 cells.
				int shapeLen;
				int slotsUsed = columnCount;
				final int bigScreen = 6;
				if (slotsUsed < 13) {
					slotsUsed--;
					shapeLen = (slotsUsed / 2)-1;
				} else {
					slotsUsed -= bigScreen;
					shapeLen = (slotsUsed / 2)-1;
				}
				
				colors = activity.colorPicker.getRecentColors();
				int colorSlots = (columnCount < 13)? (columnCount-specCount+5-shapeLen): (columnCount-specCount-shapeLen);
				colorSlots = Math.min(colorSlots, colors.length);
								
				CheckableImageView button;
				int[] brushTypes = activity.colorPicker.getRecentBrushes();
				if (shapeLen > brushTypes.length) shapeLen = brushTypes.length;
				// Each brush button is tagged with its Integer brush type so updateSelection can
				// find it by tag. The first button is selected only when the target is 3, not 5.
				for (int i=0; i<shapeLen; i++) {
					int type = brushTypes[i];
					final boolean buttonSelected = (activity.activeTarget == 3 && i == 0);
					button = obtainButton();
					button.setBackgroundResource(R.drawable.scroll_menu_item_bk_fill_selector);
					button.setOnClickListener(fillClickListener);
					button.setImageResource(AbstractBrush.getBrushDrawable(type, lightColor));
					AppUtils.refreshImage(button);
					button.setTag(Integer.valueOf(type));
					button.setSelected(buttonSelected);
					if (buttonSelected) selectedTool = button;
					parent.addView(button);
				}
				for (int i=0; i<colorSlots; i++) {
					addColorCube(parent, colors[i], i == 0);
				}
				
				// Reads brushTypes[0], so getRecentBrushes must return at least one entry.
				if (activity.activeTarget != 5 && brushTypes[0] != 75) {
					activity.toolbarMenu.updateToolState(true, lightColor);
				} else {
					activity.toolbarMenu.updateToolState(false, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
				}
			}
			
			// Restores bold, italic and underline from the AppSettings flags that the toggle
			// methods write. The null checks are needed because type 2 has no italic button and
			// the type 3 buttons have none of these.
			if ((activity.activeTarget == 1 || activity.activeTarget == 2) ||
				(activity.activeTarget == 5 &&
				(activity.inputType == 1 || activity.inputType == 2))) {
				if (boldButton != null)
					boldButton.setSelected(AppSettings.alignPending);
				if (italicButton != null)
					italicButton.setSelected(AppSettings.alignFlagA);
				if (underlineButton != null)
					underlineButton.setSelected(AppSettings.alignFlagB);
				updateAlignIcon();
			}
			if (activity.activeTarget == 5) {
				aButton.setSelected(true);
				// Checked only when the selected text box exists and is not a TextBox2.
				aButton.setChecked(activity.editor.textBoxManager.selected != null && !(activity.editor.textBoxManager.selected instanceof TextBox2));
			}
			if (activity.editor.selectionController.isVisible()) {
				activity.toolbarMenu.updateToolState(false, lightColor);
			}
		}
		// Runs after both branches: the palm-rejection prompt check, undo and redo dimming without
		// touching the overlay, and a layout pass.
		updateSpacing();
		updateButtonStates(false);
		requestLayout();
	}
	
	/**
	 * Moves the selection mark to the brush button whose tag equals the current colour value.
	 * findViewWithTag compares with equals, so the autoboxed int matches the Integer tags set in
	 * layoutItems. If no button matches, the selection stays as it was.
	 */
	public final void updateSelection(boolean lightColor) {
		if (activity.activeTarget == 3 && (activity.editor.pageView.getCurrentTool() == Brush.highlighter
			|| isEraserSelected() && BrushRegistry.NONE.textStyleBrush.getSize() < 0.0F)) {
			activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
		}
		LinearLayout parent = (LinearLayout)findViewById(R.id.menu_parent);
		int currentColor = activity.colorPicker.getCurrentColor();
		// When lightColor is set and the current value is 75, the first recent brush other than 75
		// is saved as recent, the page is redrawn, and the method returns without moving the
		// selection mark.
		if (lightColor && currentColor == 75) {
			final int[] brushTypes = activity.colorPicker.getRecentBrushes();
			for (int type : brushTypes) {
				if (type != 75) {
					activity.colorPicker.saveRecentBrush(type);
					activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
					activity.editor.pageView.refreshBitmap();
					activity.editor.invalidate();
					return;
				}
			}
		}
		CheckableImageView view = (CheckableImageView)parent.findViewWithTag(currentColor);
		if (view != null && selectedTool != view) {
			if (selectedTool != null) selectedTool.setSelected(false);
			selectedTool = view;
			selectedTool.setSelected(true);
			activity.editor.invalidate();
			activity.promptBar.hideBar();
		}
	}
	
	/**
	 * Uses the same column thresholds (12 for target 2, 13 for targets 1 and 3) below which
	 * layoutItems adds 5 extra cells. All other targets return false.
	 */
	public final boolean hasFreeSlot() {
		if (activity.activeTarget == 2) {
			return (!activity.editor.hasSelection()) && columnCount < 12;
		} else if (activity.activeTarget == 1) {
			return (!activity.editor.hasSelection()) && columnCount < 13;
		} else if (activity.activeTarget == 3) {
			return columnCount < 13;
		}
		
		return false;
	}

	// Flinging is disabled; onTouchEvent snaps to whole pages instead.
	@Override
	public void fling(int velocity) {
	}

	
	/**
	 * Nulls every field that layoutItems assigns, so references to pooled views do not outlive a
	 * rebuild. toggleBold, selectPicker and the other methods that check for null rely on this.
	 */
	public final void clearButtonRefs() {
		selectedTool = null;
		selectedColorCube = null;
		alignOtherButton = null;
		huabiButton = null;
		dottedLineButton = null;
		rightButton = null;
		pickerButton = null;
		aButton = null;
		handButton = null;
		downButton = null;
		upButton = null;
		groupButton = null;
		deleteButton = null;
		cutButton = null;
		copyButton = null;
		eraserButton = null;
		italicTextButton = null;
		italicButton = null;
		underlineTextButton = null;
		underlineButton = null;
		aaTextButton = null;
		aaButton = null;
		alignMiddleButton = null;
		strikeButton = null;
		noFormatButton = null;
		highlightButton = null;
		linkButton = null;
		sbButton = null;
		xbButton = null;
		yyButton = null;
		ygButton = null;
		kxButton = null;
		tqButton = null;
		boldTextButton = null;
		boldButton = null;
		alignRightButton = null;
		alignButton = null;
		pasteButton = null;
		selectButton = null;
		redoButton = null;
		undoButton = null;
	}
	
	
	// Offers to turn off palm rejection when it has been on for more than three days.
	public final void updateSpacing() {
		// Applies to targets 3 and 2, and to target 5 with inputType 2, while not editing. The
		// limit 259200000 ms is 3 × 86,400,000 ms. The prompt is shown as id 2, and the else path
		// asks topMenu to hide id 2.
		if ((activity.activeTarget == 3 || activity.activeTarget == 2 || (activity.activeTarget == 5 && activity.inputType == 2))
				&& AppSettings.load(activity).palmRejected && !activity.editor.editing && 
				System.currentTimeMillis() - AppSettings.load(activity).lastDrawTime > 259200000L) {
			activity.topMenu.show(activity.getString(R.string.prompt_palm_rejected), activity.getString(R.string.turn_off), new ClearSelectionClickListener(this), activity.topMenu.cancelLabel, new EnableSelectionClickListener(this), null, true, true, true, 2, true);
			return;
		}
		activity.topMenu.hideIfCurrent(2);
	}
	
	/**
	 * While locked (from the pick-colour prompt until a colour cell is tapped in paint mode) the
	 * strip does not scroll.
	 */
	final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Shows (true) or clears the checked mark of the selected tool, the mark of a tool whose
	 * options are open.
	 */
	final void setSelectionMode(boolean on) {
		if (selectedTool != null) selectedTool.setChecked(on);
	}

	/**
	 * Opens the pen colour dropdown under the selected tool.
	 */
	final void showSelectMenu() {
		if (selectedTool != null) showColorMenu(this, selectedTool, true, false);
	}

	/**
	 * The null check stops two null fields from comparing equal, which would report the eraser as
	 * selected when neither button exists.
	 */
	public final boolean isEraserSelected() {
		return selectedTool != null && selectedTool == eraserButton;
	}

	/**
	 * The null check stops a null selectedTool from matching a null pickerButton.
	 */
	public final boolean isPickerSelected() {
		return selectedTool != null && selectedTool == pickerButton;
	}

	/**
	 * Works only when a picker button exists, which only the type 3 strip creates. It moves the
	 * selection mark to the picker and then opens the pick-colour prompt.
	 */
	public final void selectPicker() {
		if (pickerButton != null) {
			if (activity.activeTarget == 3 && (activity.editor.pageView.getCurrentTool() == Brush.highlighter
				|| isEraserSelected() && BrushRegistry.NONE.textStyleBrush.getSize() < 0.0F)) {
					activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
			}
			if (selectedTool != null) selectedTool.setSelected(false);
			selectedTool = pickerButton;
			selectedTool.setSelected(true);
			pickColorFromScreen();
		}
	}
	
	/**
	 * Flips bold. Outside the selection mode the state is stored in AppSettings.alignPending,
	 * which layoutItems reads back into boldButton on the next rebuild.
	 */
	public final void toggleBold() {
		if (boldButton != null) {
			boldButton.setSelected(!boldButton.isSelected());
			if (activity.editor.selectionController.isVisible()) {
				// While a mode is active, bold deselects the current color cube and does not
				// change AppSettings.alignPending. Turning bold off selects the cube again.
				if (boldButton.isSelected() && selectedColorCube != null) {
					selectedColorCube.setSelected(false);
				} else if (!boldButton.isSelected() && selectedColorCube != null) {
					selectedColorCube.setSelected(true);
				}
			} else {
				AppSettings.alignPending = boldButton.isSelected();
			}
		}
	}

	/**
	 * Flips italic and stores it in AppSettings.alignFlagA, which layoutItems restores on the next
	 * rebuild.
	 */
	public final void toggleItalic() {
		if (italicButton != null) {
			italicButton.setSelected(!italicButton.isSelected());
			AppSettings.alignFlagA = italicButton.isSelected();
		}
	}

	/**
	 * Flips underline and stores it in AppSettings.alignFlagB, which layoutItems restores on the
	 * next rebuild.
	 */
	public final void toggleUnderline() {
		if (underlineButton != null) {
			underlineButton.setSelected(!underlineButton.isSelected());
			AppSettings.alignFlagB = underlineButton.isSelected();
		}
	}
	
	/**
	 * ALIGN_NORMAL shows the start-side icon (left, or right under rtl), ALIGN_OPPOSITE shows the
	 * end-side icon, and any other alignment shows the middle icon. The choice between _b and _w
	 * icons follows currentHint.isDarkMode(), not the lightColor that was passed to layoutItems.
	 */
	public final void updateAlignIcon() {
		if (alignButton != null && AppSettings.currentHint != null) {
			final boolean lightColor = AppSettings.currentHint.isDarkMode();
			alignButton.setImageResource(AppSettings.lastAlignment == Layout.Alignment.ALIGN_NORMAL? 
					(!AppSettings.currentHint.rtl? lightColor?R.drawable.layleft_b: R.drawable.layleft_w: lightColor?R.drawable.layright_b: R.drawable.layright_w):
					(AppSettings.lastAlignment == Layout.Alignment.ALIGN_OPPOSITE? 
						(AppSettings.currentHint.rtl? lightColor?R.drawable.layleft_b: R.drawable.layleft_w: lightColor?R.drawable.layright_b: R.drawable.layright_w): lightColor?R.drawable.laymiddle_b: R.drawable.laymiddle_w));
			AppUtils.refreshImage(alignButton);
		}
	}

	/**
	 * Hides the prompt bar, then drops any pending message 1 and posts a new one after 500 ms.
	 * Repeated calls within 500 ms therefore collapse into one message.
	 */
	public final void scheduleMenuRefresh() {
		activity.promptBar.hideBar();
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 500L);
	}

	/**
	 * Same debounce as scheduleMenuRefresh, using message 2 and without hiding the prompt bar.
	 */
	public final void scheduleMenuHide() {
		handler.removeMessages(2);
		handler.sendMessageDelayed(handler.obtainMessage(2), 500L);
	}
	
	
	/**
	 * Built during field initialisation, before the constructor body runs, so it exists before any
	 * schedule call.
	 */
	private final Handler handler = new MenuScrollHandler(this);

	/**
	 * Records the down position here because a down event that lands on a child cell may never
	 * reach onTouchEvent. The result from super is returned unchanged, so interception behaves as
	 * in HorizontalScrollView.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		int action = ev.getAction();
		
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
		}
		
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While locked, super is not called, so the drag never scrolls.
		if (locked) return false;
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction();
		
		if (result &&
				(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			// Snap example: 72 px cells × 10 columns make a 720 px page. At scrollX 900, rem is
			// 180; a drag to the right scrolls back 180 px to 720, and a drag to the left scrolls
			// forward 540 px to 1440. Positions at 0 or at the far end are left alone.
			int scrolled = getScrollX();
			int maxWidth = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
			
			// Snap to a page boundary in the direction of the drag.
			if (columnCount > 0 && scrolled > 0 && scrolled < maxWidth) {
				int rem = scrolled % (cellWidth * columnCount);
				if (rem != 0) {
					if (ev.getRawX() > downX) {
						smoothScrollBy(-rem, 0);
					} else {
						smoothScrollBy((cellWidth * columnCount) - rem, 0);
					}
				}
			}
		}
		return result;
	}
}
