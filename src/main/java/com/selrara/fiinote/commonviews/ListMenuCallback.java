/*
 * Receives a ListMenu's row selection by position and its dismissal.
 */
package com.selrara.fiinote.commonviews;

public interface ListMenuCallback {
  void onDismissed();

  void onItemSelected(int i);
}
