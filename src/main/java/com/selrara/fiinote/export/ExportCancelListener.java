/*
 * Cancelling the export-mode dialog is ignored, so it just closes without exporting.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class ExportCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
