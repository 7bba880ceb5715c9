/*
 * Media scanner client for an exported file: once connected it asks the scanner to scan the file,
 * and on completion it disconnects and posts the resulting uri to the owner's ResultHandler.
 */
package com.selrara.fiinote.export;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.R;

import java.io.File;

final class ScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final ExportTask2 task;
    private final  File outFile;

    ScanConnectionClient(ExportTask2 task,File outFile) {
        this.task = task;
        this.outFile=outFile;
    }

    @Override
    public final void onMediaScannerConnected() {
        try {
            // If the scan cannot start, the connection is dropped and an error toast is shown; the
            // editor stays open.
            task.owner.scanner.scanFile(outFile.getAbsolutePath(), "image/jpeg");
        } catch (final Exception ex) {
            try {
                task.owner.scanner.disconnect();
            } catch (final Exception e) {
            }
            Toast.makeText(task.owner.activity, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        try {
            task.owner.scanner.disconnect();
        } catch (final Exception e) {
        }
        // Posting to the handler runs the result on the handler's thread instead of inside this
        // scanner callback.
        task.owner.handler.sendMessage(task.owner.handler.obtainMessage(1, uri));
    }
}
