/*
 * Shares the exported images through an Android send intent when the result dialog's share button
 * is pressed. It reads the URIs and titles that PageImageExporter gathered during the export run
 * by ExportTask3.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class ShareClickListener implements DialogInterface.OnClickListener {
    final ExportTask3 task;
    private final boolean jpegFormat;
    private final Context context;

    ShareClickListener(ExportTask3 task, boolean jpegFormat, Context context) {
        this.task = task;
        this.jpegFormat = jpegFormat;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String action;
        // Several images go out as SEND_MULTIPLE with the whole URI list and a generic binary
        // type. A single image goes out as SEND with its own image type.
        if (task.exporter.outputUris.size() > 1) {
            action = "android.intent.action.SEND_MULTIPLE";
        } else {
            action = "android.intent.action.SEND";
        }

        Intent intent = new Intent(action);
        intent.putExtra("FiiNote", true);
        // Lets the receiving app read the file URIs passed in the stream extra.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (task.exporter.outputUris.size() > 1) {
            intent.putExtra("android.intent.extra.STREAM", task.exporter.outputUris);
            intent.setType("application/octet-stream");
        } else {
            intent.putExtra("android.intent.extra.STREAM",
                    (Parcelable) task.exporter.outputUris.get(0));
            intent.setType(jpegFormat ? "image/jpeg" : "image/png");
        }

        // The subject is the saved notes' titles joined by ";".
        intent.putExtra("android.intent.extra.SUBJECT",
                task.exporter.exportedPaths.toString());

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
        }
    }
}
