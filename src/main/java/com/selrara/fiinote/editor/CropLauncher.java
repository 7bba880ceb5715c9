/*
 * Starts the Crop activity for a result, passing the image path, rotation, custom integer and,
 * when present, a URL as extras.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.crop.Crop;

import java.io.File;

final class CropLauncher
    implements Runnable
{
    final ActivityResultHandler owner;
    private final File file;
    private final int rotation;
    private final int customInt;
    private final String url;
    private final int requestCode;

    CropLauncher(ActivityResultHandler owner, File file, int rotation, int customInt, String url, int requestCode)
    {
        this.owner = owner;
        this.file = file;
        this.rotation = rotation;
        this.customInt = customInt;
        this.url = url;
        this.requestCode = requestCode;
    }

    @Override
    public final void run()
    {
        Intent cropIntent = new Intent(owner.host, Crop.class);
        cropIntent.putExtra("CROP_PATH", file.getAbsolutePath());
        cropIntent.putExtra("CROP_ROTATION", rotation);
        cropIntent.putExtra("CUSTOM_INT", customInt);
        // CROP_URL is left out entirely when no URL is given.
        if(url != null)
        {
            cropIntent.putExtra("CROP_URL", url);
        }
        try {
            owner.host.startActivityForResult(cropIntent, requestCode);
        } catch (Exception ex) {
            // A failed launch for request code 50 from a CompactFiiNote host aborts editing there;
            // any other failure is ignored.
            if(owner.host instanceof CompactFiiNote && requestCode == 50)
            {
                ((CompactFiiNote)owner.host).abortEditing();
            }
        }
    }
}
