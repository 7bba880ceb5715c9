/*
 * Handles the overflow popup built in CalendarPagePresenter.showOverflowMenu: indices 0 to 3 map
 * to shortcut, colour, template and search in that menu's order. Any other index opens
 * preferences, and dismissing the popup deselects the anchor.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.leftmenu.PreferencesPanel;
import com.selrara.fiinote.shortcut.ShortcutUtils;

final class PopupMenuListener implements ListMenuCallback {

    private final View anchor;

    final CalendarPagePresenter presenter;

    PopupMenuListener(CalendarPagePresenter presenter,View anchor) {
        this.presenter = presenter;
        this.anchor = anchor;
    }

    @Override
    public final void onDismissed() {
        anchor.setSelected(false);
    }

    @Override
    public final void onItemSelected(int index) {

        if (index==0) {
            ShortcutUtils.addCalendarShortcut(presenter.activity);
        } else if (index==1){
            // Shows the picker layout with a ColorPickerCallback that saves the result on close,
            // and stores the panel on the presenter so that callback can read it.
            presenter.colorPicker = new ColorPickerPanel(presenter.activity.pageView.showContent(R.layout.color_picker_layout,true,true,new ColorPickerCallback(presenter)),presenter.activity,4,AppSettings.pageColor,0xff);

        } else if (index==2) {
            presenter.showCalendarPicker();
        } else if (index==3) {
            presenter.activity.showSearch();
        } else {
            // The preferences layout is shown first so the panel built next can bind to it.
            presenter.activity.pageView.showContent(R.layout.nest_menu_set_layout,true,true,null);
            new PreferencesPanel(presenter.activity);
        }
    }

}
