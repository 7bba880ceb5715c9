/*
 * Builds a dropdown popup from a ViewGroup of menu items and shows it centered below a view. The
 * constructor gives every clickable child one shared PopupItemClickListener, so an item click runs
 * the caller's listener and then dismisses the popup. It also marks the child whose id equals
 * selectedID as selected. Any dismissal triggers PopupDismissListener, which unchecks the anchor.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.CheckableImageView;
import com.selrara.fiinote.fileops.AppSettings;

public final class PopupMenu {

    private PopupWindow popup;
    /**
     * This unscaled width is multiplied by AppSettings.scale both for the popup width and for the
     * centering offset in showBelow.
     */
    private final int menuWidth = 60;

    public PopupMenu(Context context, final CheckableImageView anchor, final ViewGroup menuitems, int selectedID, View.OnClickListener menuItemClick) {
        PopupItemClickListener menuItemClickListener = new PopupItemClickListener(this, menuItemClick);
        final int count = menuitems.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = menuitems.getChildAt(i);
            if (child.isClickable()) {
                if (child.getId() == selectedID)
                    child.setSelected(true);
                child.setOnClickListener(menuItemClickListener);
            }
        }
        popup = new PopupWindow(menuitems, (int) (menuWidth * AppSettings.scale), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setOutsideTouchable(true);
        Resources res = context.getResources();
        popup.setBackgroundDrawable(res.getDrawable(R.drawable.list_menu_bk));

        popup.setOnDismissListener(new PopupDismissListener(this, anchor));
    }

    public final void hide() {
        if (popup != null)
            popup.dismiss();
    }

    public final void showBelow(View view) {
        if (popup != null)
            popup.showAsDropDown(view, (int) ((view.getWidth() - menuWidth * AppSettings.scale) / 2), 0);
    }
}
