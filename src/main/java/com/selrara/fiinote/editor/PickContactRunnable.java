/*
 * Launches a contact-name picker for a result under request code 38. It sets the host's
 * isKeyboardVisible flag before the launch, clears it again if the launch throws, and then shows a
 * dialog pointing to the picker app.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;

/* Pick contact name. */
final class PickContactRunnable implements Runnable {
  final ActivityResultHandler owner;

  PickContactRunnable(ActivityResultHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    Intent fileIntent = new Intent("com.selrara.action.PICK_CONTACT");
    try
    {
      owner.host.isKeyboardVisible = true;
      owner.host.startActivityForResult(fileIntent, 38);
    }
    catch (Exception e)
    {
      owner.host.isKeyboardVisible = false;
      Dialogs.showNeedAppDialog(owner.host, owner.host.getString(R.string.app_contact_picker), "com.selrara.fiicontactnames");
    }
  }
}
