/*
 * Drives touches on the top-menu buttons. A down event resets the editor's touch handlers and
 * hides the side panel and bottom bar, and for some buttons it starts a 520 ms long-press timer
 * through LongPressHandler. Once the timer, the keyboard button or a downward swipe sets handled,
 * the rest of that gesture is ignored. A 40-unit downward drag shows the security prompt, and
 * leaving the button or a cancel drops the pending long press. A release while the button is still
 * pressed goes to TopMenuController.onMenuClick. Every event is consumed.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class TouchListener implements android.view.View.OnTouchListener {

	/**
	 * Y of the latest down event in view coordinates; the swipe test measures from it.
	 */
	private int startY;
	private final Handler handler;
	/**
	 * True once the current gesture is consumed; reset on each down event and also set by
	 * LongPressHandler.
	 */
	boolean handled;

	final TopMenuController owner;

	public TouchListener(TopMenuController topMenuController) {
		this.owner = topMenuController;
		handler = new LongPressHandler(this);

	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		final int motionAction = event.getAction();
		final int startY = (int) event.getY();
		final int startX = (int) event.getX();

		if (motionAction == MotionEvent.ACTION_DOWN) {

			this.startY = 0;
			handled = false;

			// Drops any long press still pending from an earlier gesture.
			handler.removeMessages(2);
			this.startY = startY;
			owner.editor.editor.longPressHandler.reset();
			owner.editor.editor.noteTouchHandler.reset();

			if (owner.editor instanceof FiiNote) {
				((FiiNote) owner.editor).sidePanel.hide(true);
				((FiiNote) owner.editor).bottomBar.pauseAndHide();
			}

			// Pen mode, active target 0 or the add button enable the press, long press and swipe
			// paths. Otherwise the keyboard button opens its menu at once, and other buttons only
			// show as pressed.
			if (owner.editor.isPenMode || owner.editor.activeTarget == 0 || v == owner.addButton) {
				v.setPressed(true);

				if (owner.editor instanceof FiiNote) {
					owner.titleShadow.setVisibility(View.VISIBLE);

					final BitmapDrawable tiledbg = (BitmapDrawable) owner.editor.getResources().getDrawable(R.drawable.tile);
					tiledbg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					owner.categoryView.setFillDrawable(tiledbg);

					// long press on these buttons is handled by LongPressHandler
					if (v == owner.otherMenuButton || v == owner.otherMenuButton2 || v == owner.dateView || v == owner.dateView2 || v == owner.addButton || v == owner.backButton)
						handler.sendMessageDelayed(handler.obtainMessage(2, v), 520L);

				}
			} else if (v == owner.keyboardButton) {
				handled = true;
				TopMenuController.showDropDownMenu(owner, v);

				v.setSelected(true);
			} else {
				v.setPressed(true);
			}

		}
		if (!handled) {

			// Example at scale 2: a downward move of 80 px or more from the down point triggers
			// this. Upward moves never do, since the difference is negative.
			if (owner.editor instanceof FiiNote && motionAction == MotionEvent.ACTION_MOVE && (owner.editor.isPenMode || owner.editor.activeTarget == 0 || v == owner.addButton)
					&& startY - this.startY >= 40 * AppSettings.scale) {

				handler.removeMessages(2);
				handled = true;
				v.setPressed(false);
				owner.applyDefaultMenu();// 重置菜单

				final AppSettings settings = AppSettings.load(owner.editor);
				if (settings.helpCategory == 1)
					AppSettings.setHelpCategory(2);

				((FiiNote) owner.editor).showSecurityPrompt();
			} else if (motionAction == MotionEvent.ACTION_CANCEL || (motionAction == MotionEvent.ACTION_MOVE &&
					(startX < 0 || startY < 0 || startX > v.getWidth() || startY > v.getHeight())

					)) {
				// A cancel or a move outside the view's bounds drops the long press and the
				// pressed look, so the later release is not a click.
				handler.removeMessages(2);
				v.setPressed(false);
			} else if (motionAction == MotionEvent.ACTION_UP) {
				handler.removeMessages(2);

				// 如果按钮上弹起时还处于按下状态(Pressed)，则触发点击
				if (v.isPressed()) {
					TopMenuController.onMenuClick(owner, v);
					v.setPressed(false);
				}

				// The menu is reset on every unhandled release, whether or not it clicked.
				owner.applyDefaultMenu();// 重置菜单
			}
		}
		return true;
	}
}
