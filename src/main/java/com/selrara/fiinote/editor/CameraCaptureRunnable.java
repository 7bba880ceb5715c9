/*
 * Asks a camera app to take a photo for the activity, with the result delivered under the given
 * request code. The target is a fixed file, fiinote_temp.jpg in the external storage root, passed
 * as the capture intent's output extra.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.R;

import java.io.File;

final class CameraCaptureRunnable
    implements Runnable
{
    private final boolean useCompact;
    private final Activity activity;
    private final int requestCode;

    CameraCaptureRunnable(boolean useCompact, Activity activity, int requestCode)
    {
        this.useCompact = useCompact;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run()
    {
        try
        {
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            File photoFile = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
            cameraIntent.putExtra("output", Uri.fromFile(photoFile));
            // In compact mode the camera intent is wrapped in a chooser built to leave out
            // CompactFiiNote.
            if(useCompact)
            {
                Intent chooser = com.selrara.fiinote.io.AppUtils.createChooserExcluding(activity, cameraIntent, new String[] {
                    com.selrara.fiinote.editor.CompactFiiNote.class.getName()
                });
                activity.startActivityForResult(chooser, requestCode);
            } else
            {
                activity.startActivityForResult(cameraIntent, requestCode);
            }
        } catch (Exception ex) {
            // Any exception while building or launching the intent, such as no matching camera
            // app, shows a long error toast instead.
            Toast.makeText(activity, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
        }
    }
}
