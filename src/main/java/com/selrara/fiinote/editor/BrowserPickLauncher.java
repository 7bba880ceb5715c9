/*
 * Opens the browser activity to pick a page for the host behind an ActivityResultHandler, with the
 * result returned under the given request code. It sets IntentStack.pendingCount to 1 and marks
 * host.isKeyboardVisible true before the launch. If starting the activity throws, the flag is
 * cleared again.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;

final class BrowserPickLauncher
    implements Runnable
{
    final ActivityResultHandler owner;
    private final int requestCode;

    BrowserPickLauncher(ActivityResultHandler handler, int requestCode)
    {
        this.owner = handler;
        this.requestCode = requestCode;
    }

    @Override
    public final void run()
    {
        com.selrara.fiinote.fileops.IntentStack.pendingCount = 1;
        Intent i = new Intent(owner.host, BrowserActivity.class);
        i.setAction("com.selrara.fiinote.PICK_PAGE");
        i.setData(Uri.parse("fiinote_tool://4"));
        try {
            owner.host.isKeyboardVisible = true;
            owner.host.startActivityForResult(i, requestCode);
        } catch (Exception ex) {
            owner.host.isKeyboardVisible = false;
        }
    }
}
