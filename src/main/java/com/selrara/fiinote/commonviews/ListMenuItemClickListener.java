/*
 * On a row click, dismisses the ListMenu popup and then reports the row's position; the dismissal
 * fires onDismissed before onItemSelected.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;
import android.widget.AdapterView;

final class ListMenuItemClickListener implements AdapterView.OnItemClickListener {
  final ListMenu owner;

  ListMenuItemClickListener(ListMenu owner_) {
    owner = owner_;
  }

  public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
    owner.popup.dismiss();
    if(owner.listener!=null) owner.listener.onItemSelected(i);
  }
}
