/*
 * Carries out the long-press action for a top-menu button once the delayed message posted by
 * TouchListener arrives, with the button as the message object. It first resets the menu and marks
 * the touch as handled, so TouchListener ignores the rest of that gesture. The add and back
 * buttons open the recent pages panel. The date views open a date picker set to the note's
 * creation date. Any other button shows a drop-down menu anchored on itself. Only FiiNote editors
 * are handled.
 */
package com.selrara.fiinote.editor.topmenu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.leftmenu.RecentPagesView;

import java.util.Calendar;

final class LongPressHandler extends Handler {

	final TouchListener touchListener;

	LongPressHandler(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (touchListener.owner.editor instanceof FiiNote) {
			try {
				final View view = (View) msg.obj;

				touchListener.owner.applyDefaultMenu();// 重置菜单
				touchListener.handled = true;

				// Only clears the pressed look; the click on release is already blocked because
				// handled is set.
				view.setPressed(false);

				if (view == touchListener.owner.addButton || view == touchListener.owner.backButton) {
					touchListener.owner.editor.hideKeyboard(true);
					touchListener.owner.editor.scrollLayout.showContent(R.layout.nest_menu_recent_layout, true, true, null);
					new RecentPagesView((FiiNote) touchListener.owner.editor, true);
				} else if (view == touchListener.owner.dateView || view == touchListener.owner.dateView2) {
					if (AppSettings.currentHint != null) {
						final Calendar cal = Calendar.getInstance();
						// Calendar months are zero-based, the same form DatePickerDialog takes.
						cal.setTimeInMillis(AppSettings.currentHint.createdTime);
						final int mYear = cal.get(Calendar.YEAR);
						final int mMonth = cal.get(Calendar.MONTH);
						final int mDay = cal.get(Calendar.DAY_OF_MONTH);
						final Dialog datePicker = new DatePickerDialog(touchListener.owner.editor, new DateSetListener(this, mYear, mMonth, mDay), mYear, mMonth, mDay);
						datePicker.setTitle(R.string.date_tag);
						datePicker.show();
					}
				} else {
					// Marks the anchor as selected while its drop-down menu is shown.
					view.setSelected(true);

					TopMenuController.showDropDownMenu(touchListener.owner, view);
				}

			} catch (Exception e) {
			}

		}
	}
}
