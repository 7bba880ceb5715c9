/*
 * Passes a ListMenu popup's dismissal on to the menu's callback, if one is set when the dismissal
 * happens.
 */
package com.selrara.fiinote.commonviews;

import android.widget.PopupWindow;

final class ListMenuDismissListener implements PopupWindow.OnDismissListener {
  final ListMenu owner;

  ListMenuDismissListener(ListMenu owner_) {
    owner = owner_;
  }

  public final void onDismiss() {
    if(owner.listener!=null) owner.listener.onDismissed();
  }
}
