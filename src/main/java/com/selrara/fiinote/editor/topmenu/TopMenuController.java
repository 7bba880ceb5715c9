/*
 * Drives the editor's top bar. bindViews looks up the views and wires their listeners; it must run
 * first, because every view field stays null until then. switchMenuMode moves the bar between the
 * layout for activeTarget 0, restored by applyTheme or a posted SlideOutRunnable, and the editing
 * layouts, whose scrolling tool menu a delayed MenuSlideInTask slides in. Clicks and drop-down
 * menus are routed through the static onMenuClick and showDropDownMenu. The state read here is
 * shared: the editor's activeTarget, isPenMode and inputType, and the static AppSettings and
 * PaintPool values.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.category.CategoryCard;
import com.selrara.fiinote.commonviews.CustomDateView;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.dialog.BookPickerDialog;
import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.IntentStack;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

public final class TopMenuController {

	private TextView dragRemoveHint;
	public SimpleTextView categoryView;
	public TextView emptyButton;
	public TextView restoreButton;
	public View toolbar;
	public View toolbar2;
	public TextView pageTitle;
	public TextView pageTitle2;
	public ImageView otherMenuButton;
	public ImageView otherMenuButton2;
	/**
	 * The FPT menu's own context-menu anchor; the page menu's highlight item opens its menu on
	 * otherMenuButton.
	 */
	public View menuAnchor;
	public CustomDateView dateView;
	public CustomDateView dateView2;
	public MenuScrollView menuGroup;
	MenuRelativeLayout scrollMenuParent;
	TextView keyboardButton;
	TextView handwriteButton;
	TextView scrawlButton;
	View titleShadow;
	ImageView addButton;
	ImageView backButton;
	private View shadow;
	View topGuide;
	private TextView selectHint;

	/**
	 * Delay in milliseconds before switchMenuMode's posted showMenuRunnable runs.
	 */
	private int animDuration = 80;
	Runnable refreshRunnable = new MenuRefreshTask(this);
	/**
	 * switchMenuMode sets its cancelled and blackStyle fields before posting or removing it.
	 */
	SlideOutRunnable menuHideRunnable = new SlideOutRunnable(this);
	Runnable showMenuRunnable = new MenuSlideInTask(this);
	/**
	 * Receives picks from the keyboard-button drop-down; the other-menu drop-down gets a fresh
	 * ButtonActionListener instead.
	 */
	ListMenuCallback itemClickListener = new MenuActionListener(this);

	final FiiNoteBase editor;

	/**
	 * One instance is shared by every top-bar view that bindViews wires.
	 */
	private final TouchListener touchListener;

	public TopMenuController(FiiNoteBase editor) {
		this.editor = editor;
		this.touchListener = new TouchListener(this);
	}

	/**
	 * Builds and shows a ListMenu under the keyboard button or either other-menu button. The
	 * keyboard is hidden first, so this also happens for any other view, which then returns
	 * without a menu.
	 */
	static void showDropDownMenu(TopMenuController controller, View view) {
		int selected = 1;
		controller.editor.hideKeyboard(true);
		String[] items;
		ListMenuCallback callback;
		int itemLayout;
		int menuWidth;
		if (view == controller.keyboardButton) {
			menuWidth = (int) (AppSettings.scale * 130.0F);
			items = new String[]{controller.editor.getString(R.string.keyboard), controller.editor.getString(R.string.handwrite),
					controller.editor.getString(R.string.paint)};
			// Targets 4 and 5 take the mode from inputType; any other target is itself the mode.
			// For example, inputType 1 selects row 0 (keyboard), 2 keeps the default row 1
			// (handwrite), and any other value, such as 3, selects row 2 (paint).
			int inputType = controller.editor.activeTarget == 4 || controller.editor.activeTarget == 5 ? controller.editor.inputType : controller.editor.activeTarget;
			if (inputType == 1) {
				selected = 0;
			} else if (inputType != 2) {
				selected = 2;
			}
			callback = controller.itemClickListener;
			itemLayout = R.layout.popup_menu_list_item;
		} else {
			if (view != controller.otherMenuButton && view != controller.otherMenuButton2) {
				return;
			}
			menuWidth = (int) (AppSettings.scale * 130.0F);
			boolean specialFolder = NoteManager.isTrashFolder(AppSettings.currentPath);
			// The highlight item is left out in the trash, so the array has one slot less.
			// The final unconditional store lands at index 9 or 10 and fills it exactly. Adding an
			// item means changing both sizes.
			items = new String[specialFolder ? 10 : 11];
			int index = 0;
			if (!specialFolder) {
				items[index++] = controller.editor.getString(R.string.highlight);
			}
			items[index++] = controller.editor.getString(R.string.delete);
			items[index++] = controller.editor.getString(R.string.move_to);
			items[index++] = controller.editor.getString(R.string.copy_to);
			items[index++] = controller.editor.getString(R.string.share_to);
			items[index++] = controller.editor.getString(R.string.duplicate);
			items[index++] = controller.editor.getString(R.string.title);
			items[index++] = controller.editor.getString(android.R.string.search_go);
			// The label reads decrypt only when the current page is encrypted; it reads encrypt
			// otherwise, including when there is no current page.
			items[index++] = controller.editor.getString(AppSettings.currentHint != null && AppSettings.currentHint.encrypted ? R.string.decrypt_page : R.string.encrypt_page);
			items[index++] = controller.editor.getString(R.string.more_);
			items[index] = controller.editor.getString(R.string.create_shortcut);
			callback = new ButtonActionListener(controller, view);
			selected = -1;
			itemLayout = R.layout.popup_menu_list_item2;
		}
		// The menu is never narrower than its anchor. At scale 2 the minimum is 260 px, so a 300
		// px anchor widens it to 300.
		int width = view.getWidth();
		if (menuWidth < width) {
			menuWidth = width;
		}
		AutoListAdapter adapter = new AutoListAdapter(controller.editor, itemLayout, R.id.list_item_tv, items);
		ListMenu menu = new ListMenu(controller.editor, adapter, selected, menuWidth);
		menu.setListener(callback);
		// center the popup horizontally under the anchor
		int xOffset = width > 0 ? (-menuWidth + width) / 2 : 0;
		// For a 260 px menu under a 100 px anchor, xOffset is (-260 + 100) / 2 = -80. The popup is
		// also raised by 10 * scale px, which is 20 px at scale 2.
		menu.popup.showAsDropDown(view, xOffset, (int) (-10.0F * AppSettings.scale));
	}

	/**
	 * Checks run in order, and each match returns. Date, browser, trash, add/back and title
	 * actions exist only for FiiNote. Other editors handle only add/back before falling through to
	 * the mode buttons.
	 */
	static void onMenuClick(TopMenuController controller, View view) {
		// At most one FiiNote branch matches a click. A view none of them claims falls through to
		// the mode-button handling below.
		if (controller.editor instanceof FiiNote) {
			FiiNote note = (FiiNote) controller.editor;
			if (view == controller.dateView || view == controller.dateView2) {
				note.showSecurityPrompt();
				return;
			}
			if (view == controller.otherMenuButton || view == controller.otherMenuButton2) {
				note.openBrowser();
				return;
			}
			if (view == controller.emptyButton) {
				note.promptEmptyTrash();
				return;
			}
			if (view == controller.restoreButton) {
				note.showProcessDialog();
				return;
			}
			if (view == controller.addButton || view == controller.backButton) {
				if (controller.editor.activeTarget == 0 && (AppSettings.currentPath == null || NoteManager.isNotesFolder(AppSettings.currentPath))) {
					note.openDefaultNote();
					return;
				}
				// canEdit runs first, and goBack is tried only when canEdit returns false. The
				// editor is hidden under a progress indicator only when goBack also returns false.
				if (!note.canEdit() && !IntentStack.goBack(note, true)) {
					AppUtils.runWithProgress(note, new FiiNoteHideRunnable(controller), true);
				}
				return;
			}
			if (view == controller.pageTitle || view == controller.pageTitle2) {
				if (AppSettings.currentHint != null) {
					// The touch handler gets a null recognition pass and its gesture is cancelled
					// before the picker opens. With no current page, the click does nothing.
					controller.editor.touchHandler.recognizeAndApply(null, 0, null);
					controller.editor.touchHandler.cancelGesture();
					new BookPickerDialog(note, null, AppSettings.currentHint).show();
				}
				return;
			}
		} else if (view == controller.addButton || view == controller.backButton) {
			// For other editors, add and back only call canEdit, and its result is not used.
			controller.editor.canEdit();
			return;
		}
		if (AppSettings.currentHint != null) {
			// An encrypted page with no pendingSource asks for the password instead of switching
			// mode, whichever button was pressed.
			if (AppSettings.currentHint.encrypted && AppSettings.currentHint.pendingSource == null) {
				new PasswordDialog(controller.editor, null, null, false).show7();
			} else if (view == controller.keyboardButton) {
				// The keyboard button acts only in pen mode or at target 0. The soft keyboard is
				// requested only if the switch actually left activeTarget at 1.
				if (controller.editor.isPenMode || controller.editor.activeTarget == 0) {
					controller.editor.onModeChanged(1, true);
					if (controller.editor.activeTarget == 1) {
						controller.editor.editor.requestFocus();
						controller.editor.inputMethodManager.showSoftInput(controller.editor.editor, 0);
					}
				}
			} else if (view == controller.handwriteButton) {
				// Read before onModeChanged(2) changes activeTarget. The FiiNote cast below is
				// reached only when this is true, which requires a FiiNote editor. If the
				// handwrite hint is shown, the selection controller stays hidden; otherwise it
				// opens when handwriteMode is 4.
				boolean wasBrowsingOrTyping = controller.editor instanceof FiiNote && (controller.editor.activeTarget == 0 || controller.editor.activeTarget == 1);
				controller.editor.onModeChanged(2, true);
				if ((!wasBrowsingOrTyping || !((FiiNote) controller.editor).showHandwriteHint()) && AppSettings.load(controller.editor).handwriteMode == 4) {
					controller.editor.editor.selectionController.show();
				}
			} else if (view == controller.scrawlButton) {
				controller.editor.onModeChanged(3, true);
			}
		}
	}

	/**
	 * Puts the bar into its layout for activeTarget 0: the three mode buttons, the date, the
	 * other-menu button and the page colour on the category view, with the tool menu and shadows
	 * hidden. switchMenuMode calls it directly when it posts no slide-out.
	 */
	final void applyTheme(boolean blackStyle) {
		this.applyTextColors();
		this.setKeyboardButtonLayout(false);

		// Help category 1 shows the guide, 2 leaves its visibility as it is for
		// showTopGuideDelayed, and any other value hides it.
		if (AppSettings.load(this.editor).helpCategory == 1) {
			this.topGuide.setVisibility(View.VISIBLE);
		} else if (AppSettings.load(this.editor).helpCategory != 2) {
			this.topGuide.setVisibility(View.GONE);
		}

		if (this.editor.isPenMode) {
			this.pageTitle.setVisibility(View.VISIBLE);
			this.pageTitle2.setVisibility(View.VISIBLE);
		} else {
			this.pageTitle.setVisibility(View.GONE);
			this.pageTitle2.setVisibility(View.GONE);
		}
		this.handwriteButton.setVisibility(View.VISIBLE);
		this.scrawlButton.setVisibility(View.VISIBLE);

		this.backButton.setImageResource(blackStyle ? R.drawable.back_b : R.drawable.back_w);

		this.otherMenuButton.setVisibility(View.VISIBLE);
		this.otherMenuButton.setImageResource(blackStyle ? R.drawable.menu_browser_b : R.drawable.menu_browser_w);

		this.otherMenuButton2.setImageResource(blackStyle ? R.drawable.menu_browser_b : R.drawable.menu_browser_w);

		AppUtils.refreshImage(this.backButton);
		AppUtils.refreshImage(this.otherMenuButton);
		AppUtils.refreshImage(this.otherMenuButton2);
		this.dateView.setVisibility(View.VISIBLE);

		this.dateView.setTextColor(PaintPool.blackColor);
		this.dateView2.setTextColor(PaintPool.blackColor);

		this.shadow.setVisibility(View.INVISIBLE);
		this.titleShadow.setVisibility(View.INVISIBLE);
		this.categoryView.setFillColor(AppSettings.pageColor);

		// The text grey is chosen against the fill. It is light when the page colour is dark, and
		// dark otherwise. The colour is first blended with black whenever PaintPool.blackColor is
		// not pure black. applyDefaultMenu repeats this rule.
		this.categoryView.setTextColor(AppUtils.isDark(PaintPool.blackColor == Color.BLACK ? AppSettings.pageColor : CategoryCard.blendColors(AppSettings.pageColor, Color.BLACK)) ? 0xffd5d5d5 : 0xff333333);

		this.scrollMenuParent.setVisibility(View.INVISIBLE);
		// The add icon appears only for a FiiNote showing the notes folder or no path; every other
		// case shows a back arrow. onMenuClick makes the add/back button open the default note
		// under a similar folder test.
		this.addButton.setImageResource((this.editor instanceof FiiNote && (AppSettings.currentPath == null || NoteManager.isNotesFolder(AppSettings.currentPath)) ? (blackStyle ? R.drawable.menu_add_b : R.drawable.menu_add_w) : (blackStyle ? R.drawable.back_b : R.drawable.back_w)));
		AppUtils.refreshImage(this.addButton);
	}

	/**
	 * Resets the mode buttons to the base text colour, undoing the grey that switchMenuMode uses
	 * to mark the current mode. The page titles are recoloured only when the current page has a
	 * title.
	 */
	private void applyTextColors() {
		this.emptyButton.setTextColor(PaintPool.blackColor);
		this.restoreButton.setTextColor(PaintPool.blackColor);
		this.keyboardButton.setTextColor(PaintPool.blackColor);
		this.handwriteButton.setTextColor(PaintPool.blackColor);
		this.scrawlButton.setTextColor(PaintPool.blackColor);
		if (AppSettings.currentHint != null && AppSettings.currentHint.getTitle(false) != null) {
			this.pageTitle.setTextColor(PaintPool.blackColor);
			this.pageTitle2.setTextColor(PaintPool.blackColor);
		}
	}

	/**
	 * Passing true gives the keyboard button a fixed width of 53 * scale (106 px at scale 2) and
	 * no weight, for when it stands alone. Passing false makes it share the row with weight 1.
	 */
	private void setKeyboardButtonLayout(boolean isNote) {
		if (isNote) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardButton.getLayoutParams();
			params.weight = 0;
			params.width = (int) (53 * AppSettings.scale);
			keyboardButton.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardButton.getLayoutParams();
			params.weight = 1;
			params.width = 0;
			keyboardButton.setLayoutParams(params);
		}
	}

	/**
	 * Acts only at help category 2. It moves the category to 3, shows the guide and posts
	 * FadeOutRunnable 200 ms later.
	 */
	public final void showTopGuideDelayed() {
		if (AppSettings.load(this.editor).helpCategory == 2) {
			AppSettings.setHelpCategory(3);
			this.topGuide.setVisibility(View.VISIBLE);
			this.topGuide.postDelayed(new FadeOutRunnable(this), 200);
		}
	}

	public final void setTypeface(Typeface typeface) {
		this.keyboardButton.setTypeface(typeface);
		this.handwriteButton.setTypeface(typeface);
		this.scrawlButton.setTypeface(typeface);
		this.pageTitle.setTypeface(typeface);
		this.pageTitle2.setTypeface(typeface);
		this.categoryView.setTypeface(typeface);
		this.dateView.setTypeface(typeface);
		this.dateView2.setTypeface(typeface);
		this.emptyButton.setTypeface(typeface);
		this.restoreButton.setTypeface(typeface);
	}

	/**
	 * Acts only when the visibility changes, so repeated calls with true don't show the paste
	 * prompt again. The prompt shows for 1500 ms, and only when getClipboardState(false) is
	 * non-zero.
	 */
	public final void setSelectHintVisible(boolean visible) {
		if (visible) {
			if (this.selectHint.getVisibility() != View.VISIBLE) {
				if (this.editor.undoHandler.getClipboardState(false) != 0) {
					this.editor.promptBar.show(this.editor.getString(android.R.string.paste), new ToolbarClickListener(this), 1500);
				}
				this.selectHint.setVisibility(View.VISIBLE);
			}
		} else if (this.selectHint.getVisibility() == View.VISIBLE) {
			this.selectHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Only one button is updated: boldButton if present, otherwise eraserButton. When usePen is
	 * true, the bold button's selection follows AppSettings.alignPending, and the eraser shows the
	 * knife icon when the NONE brush size is negative. When usePen is false, both get the knife
	 * icon and are deselected.
	 */
	public final void updateToolState(boolean usePen, boolean blackStyle) {
		if (usePen) {
			if (this.menuGroup.boldButton != null) {
				this.menuGroup.boldButton.setImageResource(blackStyle ? R.drawable.bold_b : R.drawable.bold_w);
				this.menuGroup.boldButton.setSelected(AppSettings.alignPending);
				AppUtils.refreshImage(this.menuGroup.boldButton);
			} else if (this.menuGroup.eraserButton != null) {
				this.menuGroup.eraserButton.setImageResource(BrushRegistry.NONE.textStyleBrush.getSize() < 0 ? (blackStyle ? R.drawable.e_knife_b : R.drawable.e_knife_w) : (blackStyle ? R.drawable.eraser_b : R.drawable.eraser_w));
				this.menuGroup.eraserButton.setBackgroundResource(R.drawable.scroll_menu_item_bk_stroke_selector);
				this.menuGroup.eraserButton.setSelected(false);
				AppUtils.refreshImage(this.menuGroup.eraserButton);
			}
		} else {
			if (this.menuGroup.boldButton != null) {
				this.menuGroup.boldButton.setImageResource(blackStyle ? R.drawable.e_knife_b : R.drawable.e_knife_w);
				this.menuGroup.boldButton.setSelected(false);
				AppUtils.refreshImage(this.menuGroup.boldButton);
			} else if (this.menuGroup.eraserButton != null) {
				this.menuGroup.eraserButton.setImageResource(blackStyle ? R.drawable.e_knife_b : R.drawable.e_knife_w);
				this.menuGroup.eraserButton.setBackgroundResource(R.drawable.scroll_menu_item_bk_selector);
				this.menuGroup.eraserButton.setSelected(false);
				AppUtils.refreshImage(this.menuGroup.eraserButton);
			}
		}
		// Reselects the current tool before all states are refreshed, since the calls above may
		// have deselected it if it is the same button.
		if (this.menuGroup.selectedTool != null) {
			this.menuGroup.selectedTool.setSelected(true);
		}
		MenuScrollView.refreshButtonStates(this.menuGroup);
	}

	/**
	 * At target 0 the category view takes the page colour and contrast text, as in applyTheme.
	 * Elsewhere it drops its fill and uses PaintPool.lightColor.
	 */
	public final void applyDefaultMenu() {
		if (this.editor.activeTarget == 0) {
			this.titleShadow.setVisibility(View.INVISIBLE);
			this.categoryView.setFillColor(AppSettings.pageColor);
			this.categoryView.setTextColor(AppUtils.isDark(PaintPool.blackColor == Color.BLACK ? AppSettings.pageColor : CategoryCard.blendColors(AppSettings.pageColor, Color.BLACK)) ? 0xffd5d5d5 : 0xff333333);
		} else {
			this.titleShadow.setVisibility(View.INVISIBLE);
			this.categoryView.setFillDrawable(null);
			this.categoryView.setTextColor(PaintPool.lightColor);
		}
	}

	public final void setBackButtonImage(boolean blackStyle) {
		this.addButton.setImageResource((blackStyle ? R.drawable.back_b : R.drawable.back_w));
		AppUtils.refreshImage(this.addButton);
	}

	public final void switchMenuMode(boolean useSlideAnimation, boolean blackStyle) {
		// Targets -1 and 6 leave the bar unchanged.
		if (this.editor.activeTarget == -1) return;
		if (this.editor.activeTarget == 6) return;
		if (this.editor.isPenMode || this.editor.activeTarget == 0) this.keyboardButton.setText(R.string.keyboard);
		// Target 0 clears the tool menu's button references. It then posts menuHideRunnable when
		// inputType is not -1 and useSlideAnimation is true; otherwise it restores the layout at
		// once with applyTheme.
		if (this.editor.activeTarget == 0) {
			this.editor.editor.drawManager.updateSelectedState();
			this.menuGroup.clearButtonRefs();
			if (this.editor.inputType != -1 && useSlideAnimation) {
				// Cleared because a later switch sets it to stop a queued hide.
				this.menuHideRunnable.cancelled = false;
				this.menuHideRunnable.blackStyle = blackStyle;
				this.scrollMenuParent.post(this.menuHideRunnable);
			} else {
				this.applyTheme(blackStyle);
			}
		} else {
			this.topGuide.setVisibility(View.GONE);
			// Pen mode shows all three mode buttons sharing the row and greys the current one.
			// Otherwise only the keyboard button stays, at a fixed width, labelled with the
			// current mode.
			if (this.editor.isPenMode) {
				this.setKeyboardButtonLayout(false);
				this.applyTextColors();
				this.handwriteButton.setVisibility(View.VISIBLE);
				this.scrawlButton.setVisibility(View.VISIBLE);
				this.pageTitle.setVisibility(View.INVISIBLE);
			} else {
				this.setKeyboardButtonLayout(true);
				this.keyboardButton.setTextColor(PaintPool.blackColor);
				this.pageTitle.setVisibility(View.GONE);
				this.handwriteButton.setVisibility(View.INVISIBLE);
				this.scrawlButton.setVisibility(View.INVISIBLE);
			}
			// Targets 4 and 5 show the gou image on the add button; other targets show a back
			// arrow.
			if (this.editor.activeTarget == 4 || this.editor.activeTarget == 5) {
				this.setAddButtonToGo();
			} else {
				this.setBackButtonImage(blackStyle);
			}

			// For example, target 5 with inputType 3 greys the scrawl button in pen mode, or
			// labels the lone button paint. Target 2 greys the handwrite button, or labels the
			// lone button handwrite.
			int inputType = this.editor.activeTarget == 4 || this.editor.activeTarget == 5 ? this.editor.inputType : this.editor.activeTarget;
			if (inputType == 2) {
				if (this.editor.isPenMode) {
					this.handwriteButton.setTextColor(Color.GRAY);
				} else {
					this.keyboardButton.setText(R.string.handwrite);
				}
			} else if (inputType == 1) {
				if (this.editor.isPenMode) {
					this.keyboardButton.setTextColor(Color.GRAY);
				} else {
					this.keyboardButton.setText(R.string.keyboard);
				}
			} else if (inputType == 3) {
				if (this.editor.isPenMode) {
					this.scrawlButton.setTextColor(Color.GRAY);
				} else {
					this.keyboardButton.setText(R.string.paint);
				}
			}

			this.otherMenuButton.setVisibility(View.INVISIBLE);
			this.dateView.setVisibility(View.INVISIBLE);
			this.shadow.setVisibility(View.VISIBLE);
			this.shadow.setBackgroundResource(blackStyle ? R.drawable.shadow_b : R.drawable.shadow_w);
			this.titleShadow.setVisibility(View.INVISIBLE);
			this.categoryView.setFillDrawable(null);
			this.categoryView.setTextColor(PaintPool.lightColor);

			Animation anim = this.scrollMenuParent.getAnimation();
			// Animation.cancel exists from API level 8, hence the check. Any running animation on
			// the parent is stopped before the next one is queued.
			if (anim != null && Build.VERSION.SDK_INT >= 8) {
				anim.cancel();
			}

			// Marking the hide runnable cancelled and removing it keeps a slide-out queued by an
			// earlier switch to target 0 from running over the editing layout.
			this.menuHideRunnable.cancelled = true;
			this.scrollMenuParent.removeCallbacks(this.menuHideRunnable);
			// With animation, the menu is hidden and laid out again now, and MenuSlideInTask runs
			// after animDuration (80 ms). Without animation, the items are laid out at once from
			// scroll 0.
			if (useSlideAnimation) {
				this.scrollMenuParent.setVisibility(View.INVISIBLE);
				this.scrollMenuParent.requestLayout();
				this.scrollMenuParent.postDelayed(this.showMenuRunnable, this.animDuration);
			} else {
				this.menuGroup.scrollTo(0, 0);
				this.setMenuScrollPosition(blackStyle);
			}

		}
	}

	public final void setAddButtonToGo() {
		this.addButton.setImageResource(R.drawable.gou);
		AppUtils.refreshImage(this.addButton);
	}

	public final void setMenuScrollPosition(boolean blackBackground) {
		// Items start at computeStartX for the keyboard height and pen mode, minus 10 * scale,
		// which is 20 px further left at scale 2.
		this.menuGroup.layoutItems((int) (MenuRelativeLayout.computeStartX(AppSettings.keyboardHeight, this.editor.isPenMode) - 10 * AppSettings.scale), blackBackground);
	}

	public final void setDragRemoveHintVisible(boolean visible, boolean highlighted) {
		this.dragRemoveHint.setVisibility(visible ? View.VISIBLE : View.GONE);
		// A hidden hint and a visible, unhighlighted one share the 0xffffe57f fill. Only a
		// visible, highlighted hint gets 0xff0000ff.
		this.dragRemoveHint.setBackgroundColor(!visible || !highlighted ? 0xffffe57f : 0xff0000ff);
	}

	public final void bindViews() {
		this.titleShadow = this.editor.findViewById(R.id.title_shadow_b);
		this.categoryView = (SimpleTextView) this.editor.findViewById(R.id.noteCategory);
		this.scrollMenuParent = (MenuRelativeLayout) this.editor.findViewById(R.id.scroll_menu_parent);
		this.menuGroup = (MenuScrollView) this.editor.findViewById(R.id.menu_group);
		this.toolbar = this.editor.findViewById(R.id.toolbar);
		this.toolbar2 = this.editor.findViewById(R.id.toolbar2);
		this.topGuide = this.editor.findViewById(R.id.topguide);
		this.shadow = this.editor.findViewById(R.id.shadow);
		this.addButton = (ImageView) this.editor.findViewById(R.id.menuAdd);
		this.dateView = (CustomDateView) this.editor.findViewById(R.id.dateView);
		this.dateView2 = (CustomDateView) this.editor.findViewById(R.id.dateView2);
		this.backButton = (ImageView) this.editor.findViewById(R.id.menuBack);
		this.emptyButton = (TextView) this.editor.findViewById(R.id.menuEmpty);
		this.restoreButton = (TextView) this.editor.findViewById(R.id.menuRestore);
		this.keyboardButton = (TextView) this.editor.findViewById(R.id.menuKeyboard);
		this.handwriteButton = (TextView) this.editor.findViewById(R.id.menuHandwrite);
		this.scrawlButton = (TextView) this.editor.findViewById(R.id.menuScrawl);
		this.pageTitle = (TextView) this.editor.findViewById(R.id.page_title);
		this.pageTitle2 = (TextView) this.editor.findViewById(R.id.page_title2);

		this.otherMenuButton = (ImageView) this.editor.findViewById(R.id.menuOther);
		// Registering for a context menu makes a view long-clickable, so long-clicking is turned
		// off again after each registration. A long press then does not open the menu.
		this.editor.registerForContextMenu(this.otherMenuButton);
		this.otherMenuButton.setLongClickable(false);

		this.otherMenuButton2 = (ImageView) this.editor.findViewById(R.id.menuOther2);
		this.editor.registerForContextMenu(this.otherMenuButton2);
		this.otherMenuButton2.setLongClickable(false);

		// The category view doubles as menuAnchor and gets the same context-menu setup.
		this.menuAnchor = this.categoryView;
		this.editor.registerForContextMenu(this.menuAnchor);
		this.menuAnchor.setLongClickable(false);

		// The thirteen views given the shared touch listener are exactly the ones onMenuClick
		// tests; the category view is not among them.
		this.addButton.setOnTouchListener(this.touchListener);
		this.keyboardButton.setOnTouchListener(this.touchListener);
		this.handwriteButton.setOnTouchListener(this.touchListener);
		this.scrawlButton.setOnTouchListener(this.touchListener);
		this.dateView.setOnTouchListener(this.touchListener);
		this.dateView2.setOnTouchListener(this.touchListener);
		this.pageTitle.setOnTouchListener(this.touchListener);
		this.pageTitle2.setOnTouchListener(this.touchListener);
		this.otherMenuButton.setOnTouchListener(this.touchListener);
		this.otherMenuButton2.setOnTouchListener(this.touchListener);
		this.emptyButton.setOnTouchListener(this.touchListener);
		this.restoreButton.setOnTouchListener(this.touchListener);
		this.backButton.setOnTouchListener(this.touchListener);

		this.selectHint = (TextView) this.editor.findViewById(R.id.text_select_hint);
		this.dragRemoveHint = (TextView) this.editor.findViewById(R.id.drag_remove_hint);
	}
}
