/*
 * Starts the browser activity in its page-picking action for a result under the given request
 * code, after setting IntentStack.pendingCount to 1. If starting the activity throws, the
 * exception is swallowed and nothing else happens.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;

final class ActivityPickLauncher
    implements Runnable
{
    private final Activity activity;
    private final int requestCode;

    ActivityPickLauncher(Activity act, int requestCode)
    {
        this.activity = act;
        this.requestCode = requestCode;
    }

    @Override
    public final void run()
    {
        com.selrara.fiinote.fileops.IntentStack.pendingCount = 1;
        Intent i = new Intent(activity, BrowserActivity.class);
        i.setAction("com.selrara.fiinote.PICK_PAGE");
        i.setData(Uri.parse("fiinote_tool://0"));
        try {
            activity.startActivityForResult(i, requestCode);
        } catch (Exception ex) {
        }
    }
}
