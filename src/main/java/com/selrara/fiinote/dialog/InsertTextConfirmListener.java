/*
 * Positive-button handler of the charset picker. With a callback, it saves the chosen charset and
 * passes its name to onMessage. Without one, the context must be a FiiNote, and the bytes are
 * decoded and put in place of the editor's selection.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class InsertTextConfirmListener implements DialogInterface.OnClickListener {
			
	final CharsetPickerDialog owner;

	private final Callback call;
	private final Context c;

	InsertTextConfirmListener(final CharsetPickerDialog o, final Callback call, final Context c) {
		owner = o;
		
		this.call = call;
		this.c = c;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(call != null) {
			// Drops the content before the callback runs, because the bytes are not needed in this
			// branch.
			owner.content = null;
			AppSettings.setCharset(owner.charsetNames[owner.selectedIndex]);
			call.onMessage(owner.charsetNames[owner.selectedIndex]);
			dialog.dismiss();
		} else {
				
			// Throws ClassCastException if the picker was built without a callback from a context
			// that is not a FiiNote.
			final FiiNote editor = (FiiNote)c;
	    	// When AppSettings.currentHint is null, nothing is inserted and the charset is not
	    	// saved.
	    	if(AppSettings.currentHint != null) {
	    		editor.showKeyboardForMode();
	        	try {
	        		AppSettings.setCharset(owner.charsetNames[owner.selectedIndex]);
	    			// Normalises line endings to \n, so "a\r\nb\rc" becomes "a\nb\nc".
	    			String res = new String(owner.content, 0, owner.content.length, owner.charsetNames[owner.selectedIndex]).replace("\r\n", "\n").replace("\r", "\n");
	    			int pos;
	    			// replaceSelectionStyled returns the insert position, or -1 when nothing was
	    			// inserted; on success the new text is selected, with its end clamped to the
	    			// buffer length.
	    			if((pos = editor.editor.textInput.replaceSelectionStyled(res, true, false)) != -1) {
	    				final FiiEditText focusedNote = editor.getActiveEditText();
	    				if(focusedNote != null) {
	    					final FiiSpannableStringBuilder spb = (FiiSpannableStringBuilder)focusedNote.getText();
	    					Selection.setSelection(spb, pos, Math.min(res.length() + pos, spb.length()));
	    				}
	    			}
	    		} catch (Exception e) {

	    		}
	    	}
			
			// Releases the bytes whatever happened above, including a decode failure.
			owner.content = null;
		}
	}
};
