/*
 * Dialog button handler that shows the DPI help text through the FiiNote's tipHelper and then
 * cancels the dialog; the help is shown before the dialog closes.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.R;

final class HelpDpiDialogListener implements DialogInterface.OnClickListener
    {
    	final FiiNote note;

		HelpDpiDialogListener(FiiNote note) { this.note = note; }
		
		@Override
		public final void onClick( DialogInterface dialog, int which )
		{
			note.tipHelper.showResource(R.string.help_dpi, true); dialog.cancel();
		}
    }
