/*
 * Cancel handler that finishes the given share activity, so each cancel path of the import result
 * dialog ends the activity.
 */
package com.selrara.fiinote.importer;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
  private final ShareIn activity;

  FinishOnCancelListener(ShareIn activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
