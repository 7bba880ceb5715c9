/*
 * Performs the final export once the preview is accepted. runInBackground renders the note again
 * through ImageCaptureTask.renderImage with no output file, which leaves the bitmap in
 * owner.resultBitmap, and onResult then delivers that bitmap. For an image-capture intent it
 * writes to the caller's EXTRA_OUTPUT uri, or falls back to returning the bitmap inline in the
 * result intent. Otherwise it saves a file in the temp note directory and passes it to the media
 * scanner, whose completion ends in ResultHandler. When owner.resultBitmap is set, onResult either
 * hands it off or recycles it.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.fileops.AppSettings;

import java.io.File;
import java.io.OutputStream;

final class ExportTask2 implements BackgroundTask
{
    /**
     * Shared with ScanConnectionClient, which reaches the scanner, the handler and the activity
     * through it.
     */
    final ImageCaptureTask owner;
    private final boolean sharePaperLine;
    private final boolean sharePaperBackground;
    private final boolean exportJpeg;
    private final String action;
    private final Uri outputUri;
    /**
     * Passed to renderImage as maxPixels and maxDimension; when both are nonzero the render uses
     * them as the exact content width and height.
     */
    private final int maxHeight;
    private final int maxWidth;

    ExportTask2(ImageCaptureTask owner, boolean sharePaperLine, boolean sharePaperBackground, boolean exportJpeg, String action, Uri output, int maxWidth, int maxHeight)
    {
        this.owner = owner;
        this.sharePaperLine = sharePaperLine;
        this.sharePaperBackground = sharePaperBackground;
        this.exportJpeg = exportJpeg;
        this.action = action;
        this.outputUri=output;
        this.maxWidth=maxWidth;
        this.maxHeight=maxHeight;
    }

    @Override
    public final Object runInBackground()
    {
        // The last-but-two argument is true only for a capture intent without an output uri, the
        // case where the bitmap travels inline; renderImage then passes 640*360 to
        // BitmapCache.allocate instead of 0.
        return owner.renderImage(owner.activity,owner.cropEnabled, AppSettings.currentHint, null,
                sharePaperLine, sharePaperBackground, exportJpeg, MediaStore.ACTION_IMAGE_CAPTURE.equals(action)&&outputUri==null,maxWidth, maxHeight);
    }

    @Override
    public final void onResult(Object result)
    {
        // renderImage leaves resultBitmap null when allocation failed, so that case is reported as
        // out of memory; the result argument itself is not read.
        if (owner.resultBitmap == null)
        {
            Toast.makeText(owner.activity, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
        } else
        {
            try
            {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action))
                {
                    if (outputUri != null)
                    {
                        OutputStream os = null;
                        try
                        {
                            os = owner.activity.getContentResolver().openOutputStream(outputUri);
                            // Quality 100 matters only for JPEG; PNG output is lossless and
                            // ignores it.
                            owner.resultBitmap.compress(exportJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, os);
                            os.close();
                            owner.activity.setResult(Activity.RESULT_OK);
                            owner.activity.abortEditing();
                            // Returning here still runs the outer finally, which recycles the
                            // bitmap now that it has been written.
                            return;
                        } catch (final Exception e)
                        {
                            // writing to the given uri failed: hand the bitmap back inline instead
                            try
                            {
                                // os stays null if openOutputStream itself threw; after closing,
                                // control falls through to the inline-data path below.
                                if (os != null)
                                    os.close();
                            } catch (final Exception closeError)
                            {
                            }
                        }
                    }

                    final Intent intent = new Intent("inline-data").putExtra("data", owner.resultBitmap);
                    owner.activity.setResult(Activity.RESULT_OK, intent);
                    // The Intent now holds the bitmap, so clearing the field keeps the finally
                    // block from recycling it.
                    owner.resultBitmap = null;
                    owner.activity.abortEditing();
                } else
                {
                    // The name is the current time in milliseconds plus an extension that matches
                    // the chosen format, e.g. <millis>.jpg.
                    final File outFile=new File(AppSettings.load(null).tempNoteDir+"/"+System.currentTimeMillis()+(exportJpeg?".jpg":".png"));
                    if (!BitmapCache.saveBitmap(owner.resultBitmap, outFile, exportJpeg?Bitmap.CompressFormat.JPEG: Bitmap.CompressFormat.PNG)) {
                        Toast.makeText(owner.activity, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The scanner is stored on owner before connect so ScanConnectionClient
                        // can reach it from its callbacks; the bitmap itself is recycled by the
                        // finally below, since the scan works on the saved file.
                        final ScanConnectionClient spl = new ScanConnectionClient(this,outFile);
                        owner.scanner = new MediaScannerConnection(owner.activity, spl);
                        owner.scanner.connect();
                    }
                }
            } finally
            {
                // Reached after a stream write, a file save or a failed save; only the inline path
                // has already cleared the field.
                if (owner.resultBitmap != null)
                {
                    owner.resultBitmap.recycle();
                    owner.resultBitmap = null;
                }
            }
        }
    }

}
