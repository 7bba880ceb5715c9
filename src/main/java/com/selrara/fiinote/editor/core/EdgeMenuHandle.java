/*
 * Draws two small handles at the editor's edge and turns touches on them into drags of the shared
 * side-menu scroll layout. drawHandles recomputes both handle rectangles on every frame, widens
 * them into larger hit areas and finally shifts them into view coordinates, so onTouchEvent
 * hit-tests against whatever the last draw left; before the first draw both rectangles are empty
 * and nothing hits. A down on a handle records an anchor and loads a panel, moves scroll the
 * layout within clamped limits, and up or cancel either opens the panel through settleMenu or
 * hides it.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.filter.MultiTouchDetector;
import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.leftmenu.InsertMenu2;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;

/**
 * Edge menu trigger handle and swipe gesture controller.
 * Manages the visual "···" handles on left/right edges,
 * drawing (arrow, pen, smile), and drag interactions
 * that open/close the side menus.
 */
public final class EdgeMenuHandle {

	final Editor editorView;
	final FiiNote fiiNote;
	private Rect leftHandleBounds = new Rect();
	private Rect rightHandleBounds = new Rect();
	private Paint highlightPaint = new Paint();
	/**
	 * True when the current gesture began on the left handle; settleMenu and the highlight use it
	 * to pick which side's rules apply.
	 */
	private boolean fromLeftHandle;

	public EdgeMenuHandle(FiiNote fiiNote, Editor editor) {
		this.fiiNote = fiiNote;
		this.editorView = editor;

		// Integer.MIN_VALUE is the "no drag in progress" sentinel tested throughout.
		this.dragAnchorX = Integer.MIN_VALUE;
		this.tapPending = true;

		// Initialize graphics resources
		moreDrawable = fiiNote.getResources().getDrawable(R.drawable.threedot);
		smileDrawable = fiiNote.getResources().getDrawable(R.drawable.smile);
		penDrawable = fiiNote.getResources().getDrawable(R.drawable.smallpen);
		whiteArrowDrawable = fiiNote.getResources().getDrawable(R.drawable.a_w);
		blackArrowDrawable = fiiNote.getResources().getDrawable(R.drawable.a_b);
		selectWhiteDrawable = fiiNote.getResources().getDrawable(R.drawable.select_w);
		selectBlackDrawable = fiiNote.getResources().getDrawable(R.drawable.select_b);
		leftGuideDrawable = fiiNote.getResources().getDrawable(R.drawable.leftguide);

		// Initialize highlight paint
		highlightPaint.setColor(0x40888888);
		highlightPaint.setStyle(Paint.Style.FILL);
	}

	// --- Drawing state & resources ---
	private int dragAnchorX = Integer.MIN_VALUE;
	/**
	 * Stays true until the pointer moves more than 10*scale from the anchor; while it is true,
	 * moves do not scroll the layout and isDragging reports false.
	 */
	private boolean tapPending;
	private Drawable moreDrawable;
	private Drawable smileDrawable;
	private Drawable penDrawable;
	private Drawable whiteArrowDrawable;
	private Drawable blackArrowDrawable;
	private Drawable selectWhiteDrawable;
	private Drawable selectBlackDrawable;
	private Drawable leftGuideDrawable;

	// --- Swipe/drag gesture state ---
	private int downRawX;
	/**
	 * Set when the menu settles mid-move so the rest of that gesture is swallowed until up or
	 * cancel.
	 */
	private boolean swipeConsumed;
	/**
	 * -1 means no tracked pointer, and move events then do nothing.
	 */
	private int activePointerId;
	/**
	 * Used for the 180 ms minimum before a long swipe opens the recent pages.
	 */
	private long touchDownTime;

	/**
	 * Settle the slide menu to the appropriate position (open or closed),
	 * handling all the edge cases around help popups.
	 */
	void settleMenu(int animDuration) {
		// Advances the help stage: a right-handle gesture at stage 1 or 2 moves it to 3, while a
		// left-handle gesture at stage 1 moves it to 2 unless the recent-pages layout is showing.
		if (!fromLeftHandle
				&& (AppSettings.load(fiiNote).helpEditor == 1 || AppSettings.load(fiiNote).helpEditor == 2)) {
			AppSettings.setHelpEditor(3);
		} else if (AppSettings.load(fiiNote).helpEditor == 1
				&& fiiNote.scrollLayout.getState() != R.layout.nest_menu_recent_layout) {
			AppSettings.setHelpEditor(2);
		}

		// Right-handle panels need an open note; with none, or with an encrypted note whose page
		// key is not loaded, the panel is hidden instead, and the locked case also prompts for the
		// password.
		if (!fromLeftHandle) {
			if (AppSettings.currentHint == null) {
				fiiNote.scrollLayout.hideContent(true);
				return;
			} else if (AppSettings.currentHint.encrypted && AppSettings.currentHint.pageKey == null) {
				fiiNote.scrollLayout.hideContent(true);
				new PasswordDialog(fiiNote, null, null, false).show7();
				return;
			}

			// Hide plugin help dot after first use of smile panel
			if (fiiNote.scrollLayout.getState() == R.layout.nest_menu_smile_layout && fiiNote instanceof FiiNote) {
				if (AppSettings.load(fiiNote).helpPlugins) {
					AppSettings.setHelpPlugins(false);
					fiiNote.tipHelper.showResource(R.string.help_plugins, false);
				}
			}
		}
		// Reached every time for left-handle gestures, and for right-handle ones once the note
		// checks pass.
		fiiNote.scrollLayout.openContent(animDuration);
	}

	/**
	 * Draw the edge handles and update their hit areas.
	 * @param canvas the canvas to draw on
	 */
	public void drawHandles(Canvas canvas) {
		// In the trash folder nothing is drawn and the hit rectangles keep their previous values;
		// onTouchEvent bails out there too.
		if (AppSettings.currentPath == null || !NoteManager.isTrashFolder(AppSettings.currentPath)) {
			// Scroll offsets scaled by zoom; they are added to place the handles and subtracted
			// again at the end to produce view coordinates.
			float scrollX = editorView.getScrollX() * editorView.zoom;
			float scrollY = editorView.getScrollY() * editorView.zoom;
			int scrollOffsetY = 0;
			if (editorView.selectionController.isVisible()) {
				scrollOffsetY = editorView.selectionController.getHeight();
			}

			// Left handle bounds
			int handleLeft = (int) (AppSettings.load(null).leftHand
					? fiiNote.selectionStart + scrollX - 14 * AppSettings.scale : scrollX);
			// Both handles share one column 14*scale wide: at the left edge normally, or ending at
			// selectionStart in left-hand mode.
			int handleRight = (int) (handleLeft + 14 * AppSettings.scale);
			float boxTopOffset = AppSettings.load(null).writeAreaHeight;
			// Space between writeAreaHeight and scrollPosition, less one handle height and any
			// selection bar; e.g. scrollPosition 1000, writeAreaHeight 200, scale 2 gives 770, so
			// the left handle spans 385..415 and the right 585..615 (plus scrollY).
			float availableHeight = fiiNote.scrollPosition - boxTopOffset - 15 * AppSettings.scale - scrollOffsetY;
			if (availableHeight < 0) {
				availableHeight = 0;
			}
			int handleTop = (int) (availableHeight / 2 + scrollY + 0 * AppSettings.scale);
			this.leftHandleBounds.set(handleLeft, handleTop, handleRight, (int) (handleTop + 15 * AppSettings.scale));

			// The guide graphic, 31*scale wide and 150*scale tall, is centred on the left handle
			// at help stage 1; stage 2 draws it on the right handle instead.
			if (AppSettings.load(fiiNote).helpEditor == 1 && !AppSettings.load(fiiNote).leftHand
					&& !fiiNote.scrollLayout.isContentShown()) {
				int centerY = this.leftHandleBounds.centerY();
				leftGuideDrawable.setBounds(handleLeft, (int) (centerY - 75 * AppSettings.scale),
						(int) (handleLeft + 31 * AppSettings.scale),
						(int) (centerY + 75 * AppSettings.scale));
				leftGuideDrawable.draw(canvas);
			}
			this.moreDrawable.setBounds(leftHandleBounds);
			this.moreDrawable.draw(canvas);

			// Right handle bounds
			float handleBottom = fiiNote.scrollPosition + scrollY - availableHeight / 2 + 0 * AppSettings.scale
					- scrollOffsetY;
			this.rightHandleBounds.set(handleLeft, (int) (handleBottom - 15 * AppSettings.scale), handleRight,
					(int) handleBottom);

			// Determine which icon to show on right handle
			Drawable rightDrawable;
			// Icon choice, first match wins: arrow for target 5 with inputType 3 and a visible
			// text box, select icon for target 4 with a selection and non-zero colour, pen for the
			// pen cases, smile otherwise; light notes get the black variant, dark notes or no note
			// the white one.
			if (fiiNote.activeTarget == 5
					&& fiiNote.inputType == 3 && fiiNote.editor.textBoxManager.textBox.getVisibility() == View.VISIBLE) {
				if (AppSettings.currentHint != null && !AppSettings.currentHint.isDarkMode()) {
					rightDrawable = blackArrowDrawable;
				} else {
					rightDrawable = whiteArrowDrawable;
				}
			} else if ((fiiNote.activeTarget == 4) && editorView.drawManager.hasSelection()
					&& SelectionHandler.getSelectedColor() != 0) {
				if (AppSettings.currentHint != null && !AppSettings.currentHint.isDarkMode()) {
					rightDrawable = selectBlackDrawable;
				} else {
					rightDrawable = selectWhiteDrawable;
				}
			} else if ((fiiNote.activeTarget == 0 && AppSettings.currentHint != null
					&& AppSettings.currentHint.getBackgroundIndex() == 3)
					|| fiiNote.activeTarget == 3
					|| ((fiiNote.activeTarget == 4 || fiiNote.activeTarget == 5)
					&& fiiNote.inputType == 3)) {
				rightDrawable = penDrawable;
			} else {
				rightDrawable = smileDrawable;
			}

			if (AppSettings.load(fiiNote).helpEditor == 2 && !AppSettings.load(fiiNote).leftHand
					&& !fiiNote.scrollLayout.isContentShown()) {
				int centerY = this.rightHandleBounds.centerY();
				leftGuideDrawable.setBounds(handleLeft, (int) (centerY - 75 * AppSettings.scale),
						(int) (handleLeft + 31 * AppSettings.scale),
						(int) (centerY + 75 * AppSettings.scale));
				leftGuideDrawable.draw(canvas);
			}
			rightDrawable.setBounds(rightHandleBounds);
			rightDrawable.draw(canvas);

			// Expand hit areas
			float hitExpand;
			// The hit area grows toward the page by 24*scale, shrinking to 6*scale only for target
			// 2 in handwrite mode 2 without the selection bar.
			if (fiiNote.activeTarget == 2 && AppSettings.load(null).handwriteMode == 2
					&& !fiiNote.editor.selectionController.isVisible()) {
				hitExpand = 6 * AppSettings.scale;
			} else {
				hitExpand = 24 * AppSettings.scale;
			}
			if (AppSettings.load(null).leftHand) {
				this.leftHandleBounds.left = (int) (this.leftHandleBounds.left - hitExpand);
				this.rightHandleBounds.left = (int) (this.rightHandleBounds.left - hitExpand);
			} else {
				this.leftHandleBounds.right = (int) (this.leftHandleBounds.right + hitExpand);
				this.rightHandleBounds.right = (int) (this.rightHandleBounds.right + hitExpand);
			}
			// 35*scale is added above and below, so each 15*scale handle gets an 85*scale tall hit
			// area.
			float verticalPadding = 70 * AppSettings.scale / 2;
			this.leftHandleBounds.top = (int) (this.leftHandleBounds.top - verticalPadding);
			this.leftHandleBounds.bottom = (int) (this.leftHandleBounds.bottom + verticalPadding);
			this.rightHandleBounds.top = (int) (this.rightHandleBounds.top - verticalPadding);
			this.rightHandleBounds.bottom = (int) (this.rightHandleBounds.bottom + verticalPadding);

			// Draw swipe highlight
			if (dragAnchorX > Integer.MIN_VALUE) {
				if (fromLeftHandle) {
					canvas.drawRect(this.leftHandleBounds, highlightPaint);
				} else {
					canvas.drawRect(rightHandleBounds, highlightPaint);
				}
			} else if (fiiNote.scrollLayout.isContentShown()) {
				int currentLayout = fiiNote.scrollLayout.getState();
				if (currentLayout == R.layout.nest_menu_write_layout || currentLayout == R.layout.nest_menu_skin_layout
						|| currentLayout == R.layout.nest_menu_template_layout
						|| currentLayout == R.layout.nest_menu_child_insert_layout
						|| currentLayout == R.layout.nest_menu_set_layout || currentLayout == R.layout.nest_menu_set2_layout
						|| currentLayout == R.layout.nest_menu_layout || currentLayout == R.layout.nest_menu_recent_layout) {
					canvas.drawRect(leftHandleBounds, highlightPaint);
				} else if (currentLayout == R.layout.nest_menu_smile_layout) {
					canvas.drawRect(rightHandleBounds, highlightPaint);
				}
			}

			// Convert bounds to view coordinates for hit testing
			this.leftHandleBounds.left = (int) (this.leftHandleBounds.left - scrollX);
			this.leftHandleBounds.right = (int) (this.leftHandleBounds.right - scrollX);
			this.leftHandleBounds.top = (int) (this.leftHandleBounds.top - scrollY);
			this.leftHandleBounds.bottom = (int) (this.leftHandleBounds.bottom - scrollY);
			this.rightHandleBounds.left = (int) (this.rightHandleBounds.left - scrollX);
			this.rightHandleBounds.right = (int) (this.rightHandleBounds.right - scrollX);
			this.rightHandleBounds.top = (int) (this.rightHandleBounds.top - scrollY);
			this.rightHandleBounds.bottom = (int) (this.rightHandleBounds.bottom - scrollY);
		}
	}

	public boolean isTapPending() {
		return tapPending;
	}

	/**
	 * Handle left/right edge swipe gestures for open/close menus.
	 * Consumes all events on the edge handles while allowing
	 * horizontal swipes to open/close the side menu.
	 * @return true if the event was consumed by this handle
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Target 6 and the trash folder bypass handling without touching any gesture state.
		if (fiiNote.activeTarget == 6) {
			return false;
		}
		if (AppSettings.currentPath != null && NoteManager.isTrashFolder(AppSettings.currentPath)) {
			return false;
		}
		// The action is not masked, so pointer-down/up actions never match below; while dragging
		// they fall into the drag branch and are simply consumed.
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			int rawX = (int) event.getRawX();
			int y = (int) event.getY();
			// Palm rejection
			if (AppSettings.load(fiiNote).palmRejected) {
				if (ButtonEventDispatcher.isPrimaryButtonEvent(event)
						|| ButtonEventDispatcher.isSecondaryButtonEvent(event)) {
					activePointerId = -1;
					return false;
				}
			}
			// Check if touching handles
			swipeConsumed = false;
			// Hit testing uses view coordinates to match the converted bounds, while drag
			// distances use raw screen X so they are unaffected by layout scrolling.
			if (leftHandleBounds.contains((int) event.getX(), y)) {
				// Left handle: start drag to open menu
				activePointerId = event.getPointerId((action & 0xff00) >> 8);
				editorView.longPressHandler.startLongPress(event, true);
				tapPending = true;
				fromLeftHandle = true;
				dragAnchorX = rawX;
				downRawX = rawX;
				// Loads the main menu into the scroll layout and binds its toolbar buttons; moves
				// then position it and up settles it.
				fiiNote.scrollLayout.showContent(R.layout.nest_menu_layout, false, false, null);
				new ToolbarButtonBinder(fiiNote);
				editorView.invalidate();
				touchDownTime = System.currentTimeMillis();
				return true;
			}
			if (rightHandleBounds.contains((int) event.getX(), y)) {
				// Right handle: opens the panel for the current input mode
				activePointerId = event.getPointerId((action & 0xff00) >> 8);
				editorView.longPressHandler.startLongPress(event, true);
				tapPending = true;
				fromLeftHandle = false;
				dragAnchorX = rawX;
				downRawX = rawX;
				// With a selection and a non-zero selected value, that value goes to applyPenSize
				// and no panel opens, though the anchor stays set so later moves still drag.
				if (fiiNote.activeTarget == 4) {
					if (editorView.drawManager.hasSelection()) {
						int selectedWidth = SelectionHandler.getSelectedColor();
						if (selectedWidth != 0) {
							editorView.drawManager.applyPenSize(selectedWidth, false);
							return true;
						}
					}
					fiiNote.onModeChanged(fiiNote.inputType, true);
				}
				if (fiiNote.activeTarget == 5
						&& fiiNote.editor.textBoxManager.textBox.getVisibility() != View.VISIBLE) {
					fiiNote.onModeChanged(fiiNote.inputType, true);
				}
				// Open the appropriate input panel
				if (fiiNote.activeTarget == 5
						&& fiiNote.inputType == 3) {
					fiiNote.scrollLayout.showColorPicker(6, 0xff000000, false, false, 255);
				} else if ((fiiNote.activeTarget == 0 && AppSettings.currentHint != null
						&& AppSettings.currentHint.getBackgroundIndex() == 3)
						|| fiiNote.activeTarget == 3) {
					fiiNote.toolbarMenu.setSelectHintVisible(false);
					fiiNote.scrollLayout.showColorPicker(3, 0xff000000, false, false, 255);
				} else {
					fiiNote.scrollLayout.showContent(R.layout.nest_menu_smile_layout, false, false, null);
					new InsertMenu2(fiiNote);
				}
				editorView.invalidate();
				return true;
			}
		} else if (dragAnchorX > Integer.MIN_VALUE) {
			// Dragging
			if (action == MotionEvent.ACTION_MOVE) {
				if (activePointerId != -1) {
					int currentIndex = event.findPointerIndex(activePointerId);
					// The tracked pointer is absent from this event, so the move is consumed and
					// ignored.
					if (currentIndex == -1) {
						return true;
					}
					int currentRawX = (int) MultiTouchDetector.getRawXAt(event, currentIndex);
					// Once the threshold is crossed, tapPending stays false and even small later
					// moves scroll; at scale 2 a 21 px move starts the drag and 20 px does not.
					if (!tapPending || Math.abs(currentRawX - dragAnchorX) > 10 * AppSettings.scale) {
						tapPending = false;
						int scrollX = fiiNote.scrollLayout.getScrollX();
						// Right handle: settle the menu once it has been dragged far enough
						if (!fromLeftHandle) {
							if (AppSettings.load(null).leftHand) {
								if (scrollX > (int) (5 * AppSettings.scale) + 20 * AppSettings.scale) {
									settleMenu(150);
									editorView.invalidate();
									fiiNote.scrollLayout.invalidate();
									dragAnchorX = Integer.MIN_VALUE;
									swipeConsumed = true;
									return true;
								}
							} else if (scrollX < fiiNote.scrollLayout.getClosedOffset() - 20 * AppSettings.scale) {
								settleMenu(150);
								editorView.invalidate();
								fiiNote.scrollLayout.invalidate();
								dragAnchorX = Integer.MIN_VALUE;
								swipeConsumed = true;
								return true;
							}
						}
						// A long swipe on the main menu opens the recent pages
						if (fiiNote.scrollLayout.getState() == R.layout.nest_menu_layout
								&& System.currentTimeMillis() - touchDownTime > 180) {
							boolean passedSwipe = false;
							if (AppSettings.load(null).leftHand) {
								if (currentRawX - downRawX < -170 * AppSettings.scale) {
									passedSwipe = true;
								}
							} else if (currentRawX - downRawX > 170 * AppSettings.scale) {
								passedSwipe = true;
							}
							if (passedSwipe) {
								fiiNote.scrollLayout.postDelayed(new MenuOpenTask(this), 100);
								dragAnchorX = Integer.MIN_VALUE;
								swipeConsumed = true;
								return true;
							}
						}
						// The scroll moves opposite the finger: a 30 px move right lowers scrollX
						// by 30.
						int newScrollX = scrollX - (currentRawX - dragAnchorX);
						dragAnchorX = currentRawX;
						int minX, maxX;
						// Clamped to 5*scale..10*scale+contentWidth in left-hand mode, otherwise
						// 0..closedOffset.
						if (AppSettings.load(null).leftHand) {
							minX = (int) (5 * AppSettings.scale);
							maxX = (int) (2 * (5 * AppSettings.scale)) + fiiNote.scrollLayout.getContentWidth();
							if (newScrollX < minX) {
								newScrollX = minX;
							} else if (newScrollX > maxX) {
								newScrollX = maxX;
							}
						} else {
							minX = 0;
							maxX = fiiNote.scrollLayout.getClosedOffset();
							if (newScrollX < minX) {
								newScrollX = minX;
							} else if (newScrollX > maxX) {
								newScrollX = maxX;
							}
						}
						fiiNote.scrollLayout.scrollTo(newScrollX, 0);
					}
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Drag end
				swipeConsumed = false;
				dragAnchorX = Integer.MIN_VALUE;
				int scrollX = fiiNote.scrollLayout.getScrollX();
				if (AppSettings.load(null).leftHand) {
					if (scrollX > (int) (5 * AppSettings.scale) + 20 * AppSettings.scale) {
						settleMenu(150);
					} else {
						fiiNote.scrollLayout.hideContent(true);
					}
				} else {
					if (scrollX < fiiNote.scrollLayout.getClosedOffset() - 20 * AppSettings.scale) {
						settleMenu(150);
					} else {
						fiiNote.scrollLayout.hideContent(true);
					}
				}
				editorView.invalidate();
				fiiNote.scrollLayout.invalidate();
			}
			// Every event is consumed while a drag is active.
			return true;
		} else if (swipeConsumed) {
			// After swipe initiated internally, consume until UP/CANCEL
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The swallowed gesture ends here, letting the next down be handled normally.
				swipeConsumed = false;
			}
			return true;
		}
		return false;
	}

	public boolean isDragging() {
		// True only for a real drag, not a pending tap.
		return dragAnchorX > Integer.MIN_VALUE && !tapPending;
	}

	/**
	 * Cancels any drag and the tracked pointer; tapPending and swipeConsumed are left as they are.
	 */
	public void reset() {
		dragAnchorX = Integer.MIN_VALUE;
		activePointerId = -1;
	}
}
