/*
 * On cancel, clears the picker's byte content and, if a callback exists, calls onDone without
 * reporting any charset.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class InsertTextCancelListener implements DialogInterface.OnCancelListener {
		
	final CharsetPickerDialog owner;

	private final Callback call;
	
	InsertTextCancelListener(final CharsetPickerDialog o, final Callback call) {
		owner = o;
		
		this.call = call;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.content = null;
		if(call != null) {
			call.onDone();
		}
	}
};
