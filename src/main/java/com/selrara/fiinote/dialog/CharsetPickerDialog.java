/*
 * Shows a preview dialog where the user picks the charset used to decode a byte array. The spinner
 * writes selectedIndex through CharsetSelectionListener, and refreshPreview decodes the start of
 * the bytes with that charset into the preview text. The positive button goes to
 * InsertTextConfirmListener, and cancelling goes to InsertTextCancelListener; both read and clear
 * the fields shared here.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;

import java.nio.charset.Charset;
import java.util.Set;

public final class CharsetPickerDialog {
	
	private final AlertDialog.Builder builder;
	private final TextView tv;
	/**
	 * Holds every available charset name in the sorted order of Charset.availableCharsets; spinner
	 * positions index this array.
	 */
	final String[] charsetNames;
	/**
	 * Holds the bytes to decode; the confirm and cancel listeners set it to null when they finish.
	 */
	byte[] content;

	/**
	 * Index into charsetNames of the current choice; the spinner listener writes it, and the
	 * preview and confirm listener read it.
	 */
	int selectedIndex;

	public CharsetPickerDialog(final Context c, byte[] content, String _selected, Callback call) {
		this.content = content;
		final View v = ViewInflater.inflate3(c, R.layout.dlg_insert_txt);
		final Set<String> sets = Charset.availableCharsets().keySet();
		charsetNames = new String[sets.size()];

		// Uses the name passed in first, then the charset saved in AppSettings, then the platform
		// default.
		final String selected = _selected == null ? (_selected = AppSettings.load(c).charset) == null ? Charset.defaultCharset().name() : _selected : _selected;
		int ii = 0;
		// Matching ignores case, and if no name matches, sel stays 0 so the first charset is
		// preselected.
		int sel = 0;
		for(final String chr : sets) {
			if(chr.equalsIgnoreCase(selected)) {
				sel = ii;
			}
			charsetNames[ii ++] = chr;
		}

		tv = (TextView)v.findViewById(R.id.demo);
		selectedIndex = sel;
		
		final AutoListAdapter adapter = new AutoListAdapter(c, R.layout.spinner_list_item, android.R.id.text1, charsetNames);
		
		Spinner charset = (Spinner)v.findViewById(R.id.charsets); 
		charset.setAdapter(adapter);
		charset.setSelection(selectedIndex);
		charset.setOnItemSelectedListener(new CharsetSelectionListener(this));
		refreshPreview();
		
		
		// With a callback, the positive button reads OK and only reports the charset; without one,
		// it uses the insert label and puts the decoded text into the editor.
		builder = new AlertDialog.Builder(c).setTitle(R.string.preview).setView(v).setCancelable(true)
				.setPositiveButton(call != null ? android.R.string.ok : R.string.insert_txt, new InsertTextConfirmListener(this, call, c))
				.setOnCancelListener(new InsertTextCancelListener(this, call))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
	}

	/**
	 * For a 250-byte input, bytes 0 to 99 are decoded, the last char is dropped, line breaks
	 * become \n and "..." is appended; inputs of 100 bytes or fewer are shown whole.
	 */
	final void refreshPreview() {
		// Any exception, such as an unsupported charset, is swallowed, and the preview keeps its
		// previous text.
		try {
			// decode only the first bytes; the last char may be cut and is dropped
			String res = new String(content, 0, content.length > 100 ? 100 : content.length, charsetNames[selectedIndex]);
			if(res.length() > 1) {
				res = res.substring(0, content.length > 100 ? res.length() - 1 : res.length()).trim().replace("\r\n", "\n").replace("\r", "\n");
				if(content.length > 100 && res.length() > 0) {
					res += "...";
				}
			}
			tv.setText(res.trim());
		} catch (Exception e) {
			
		}
	}

	public final void show() {
		builder.show();
	}
}
