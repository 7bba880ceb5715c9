/*
 * Runnable that starts the system video capture with request code 10 on the host reached through
 * the listener's owner, mapping quality to the videoQuality extra.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class VideoCaptureTask implements Runnable {
    private final int quality;
    final ShowDialogListener listener;

    VideoCaptureTask(ShowDialogListener listener, int quality) {
        this.listener = listener;
        this.quality = quality;
    }

    public final void run() {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        // quality 0 asks the camera for its high-quality mode
        int videoQuality = 0;
        // Any nonzero quality sends 0; only quality 0 sends 1.
        if (quality == 0)
            videoQuality = 1;
        intent.putExtra("android.intent.extra.videoQuality", videoQuality);
        try {
            // isKeyboardVisible is set before the launch and reset if startActivityForResult
            // throws, in which case a toast is shown instead.
            listener.owner.host.isKeyboardVisible = true;
            listener.owner.host.startActivityForResult(intent, 10);
        }
        catch (Exception exception) {
            listener.owner.host.isKeyboardVisible = false;
            listener.owner.host.showToast(R.string.prompt_err_use, Toast.LENGTH_LONG);
        }
    }
}
