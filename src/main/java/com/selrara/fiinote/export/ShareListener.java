/*
 * Share button on the export-finished dialog. It sends the recorded files in a send intent, using
 * SEND for one file and SEND_MULTIPLE for several. The joined note titles go in as the subject.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class ShareListener implements DialogInterface.OnClickListener {

    private final Context context;
    final ExportTask task;

    ShareListener(final ExportTask ref, final Context ctx) {
        this.task = ref;
        this.context = ctx;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        Intent intent = new Intent(this.task.exporter.uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        intent.putExtra("FiiNote", true);
        // Read permission is granted on the file uris so the receiving app can open them.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (this.task.exporter.uris.size() > 1) {
            intent.putExtra("android.intent.extra.STREAM", this.task.exporter.uris);
        } else {
            // Needs at least one uri, which ExportTask ensures by showing this dialog only when
            // the list is not empty.
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) this.task.exporter.uris.get(0));
        }
        // One generic octet-stream type covers both text and HTML exports.
        intent.setType("application/octet-stream");
        intent.putExtra("android.intent.extra.SUBJECT", this.task.exporter.names.toString());
        try {
            this.context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this.context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
        }
    }
}
