/*
 * Launches a pick action on media storage for the activity, with the result under the given
 * request code. In compact mode it goes through a chooser that leaves out CompactFiiNote. Any
 * launch failure shows a long error toast.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class MediaPickRunnable
    implements Runnable
{
    private final boolean images;
    private final boolean videos;
    private final boolean useCompact;
    private final Activity activity;
    private final int requestCode;

    MediaPickRunnable(boolean images, boolean videos, boolean useCompact, Activity activity, int requestCode)
    {
        this.images = images;
        this.videos = videos;
        this.useCompact = useCompact;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run()
    {
        Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        // Types are set in order, so when both flags are true the video type replaces the image
        // type; with neither flag set, no type is added at all.
        if(images)
        {
            pickIntent = pickIntent.setType("image/*");
        }
        if(videos)
        {
            pickIntent = pickIntent.setType("video/*");
        }
        pickIntent.putExtra("FiiNote", true);
        try {
            if(useCompact)
            {
                Intent chooser = com.selrara.fiinote.io.AppUtils.createChooserExcluding(activity, pickIntent, new String[] {
                    com.selrara.fiinote.editor.CompactFiiNote.class.getName()
                });
                activity.startActivityForResult(chooser, requestCode);
            } else
            {
                activity.startActivityForResult(pickIntent, requestCode);
            }
        } catch (Exception ex) {
            Toast.makeText(activity, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
        }
    }
}
