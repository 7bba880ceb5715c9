/*
 * Dialog button handler that cancels its dialog whatever button index it receives, doing nothing
 * else.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener
    {
    	final FiiNote note;

		CancelDialogListener2(FiiNote note) { this.note = note; }
		
		@Override
		public final void onClick( DialogInterface dialog, int which )
		{
			dialog.cancel();
		}
		
    }
