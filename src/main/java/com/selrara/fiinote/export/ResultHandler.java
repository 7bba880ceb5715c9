/*
 * Finishes an export after the media scan: when the message carries the scanned file's uri, it
 * becomes the activity's OK result, and the editor is closed either way.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
    final ImageCaptureTask owner;

    ResultHandler(ImageCaptureTask owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Uri url = (Uri) msg.obj;
        if (url != null) {
            final Intent intent = new Intent();
            intent.setData(url);
            owner.activity.setResult(Activity.RESULT_OK, intent);
        }
        owner.activity.abortEditing();
    }
}
