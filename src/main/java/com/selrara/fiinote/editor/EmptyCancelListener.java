/*
 * Dialog cancel listener whose handler body is empty, so cancelling triggers no extra work.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener
    {
    	final FiiNote note;

		EmptyCancelListener(FiiNote note) { this.note = note; }
		
		@Override
		public final void onCancel(DialogInterface dialog)
		{
			
		}
    }
