/*
 * Builds a focusable popup around a MenuListView that marks the preselected row. Clicks and
 * dismissals are passed through package listeners to the optional ListMenuCallback set by
 * setListener; while none is set, they are ignored.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.selrara.fiinote.R;

public final class ListMenu
{
  public PopupWindow popup;
  private MenuListView list;
  ListMenuCallback listener;
  private BaseAdapter adapter;

  public ListMenu(Context context, ArrayAdapter adapter_, int selectedIndex, int width)
  {
    adapter = adapter_;
    list = new MenuListView(context, selectedIndex);
    list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    list.setAdapter(adapter);
    list.setCacheColorHint(0);
    list.setOnItemClickListener(new ListMenuItemClickListener(this));
    // -2 is WRAP_CONTENT, so the popup's height follows the list.
    popup = new PopupWindow(list, width, -2, true);
    popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    popup.setOutsideTouchable(true);
    popup.setFocusable(true);
    // A background drawable is set so that touches outside the popup can dismiss it.
    popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_menu_bk));
    popup.setOnDismissListener(new ListMenuDismissListener(this));

  }

  public final void setListener(ListMenuCallback listener_) {
    listener = listener_;
  }
}
