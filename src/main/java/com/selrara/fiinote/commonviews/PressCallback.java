/*
 * Invoked when a pressable view is tapped, or repeatedly while it is held.
 */
package com.selrara.fiinote.commonviews;

public interface PressCallback {
  void onPressed();
}
