/*
 * Cancel handler for the export dialog; its body is empty, so cancelling changes nothing.
 */
package com.selrara.fiinote.category;

import android.content.DialogInterface;

final class ExportCancelListener implements
		DialogInterface.OnCancelListener {
	final CategoryMenuCallback parent;

	ExportCancelListener(CategoryMenuCallback callback) {
		parent = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
