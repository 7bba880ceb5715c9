package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.LinkSpan;

/**
 * The web-link panel (R.layout.www). The address is edited in text; http, mailto, file and tel
 * put their scheme in front of it. OK changes the edited link, or links the selected label
 * between selStart and selEnd, or inserts the address as a link at the caret when there is no
 * label. Remove is offered only when a link is edited.
 */
public final class WebPagePopup implements View.OnClickListener {
	static final String[] SCHEMES = { "http://", "https://", "mailto:", "file://", "tel:" };

	final FiiNote note;
	final EditText text;
	private final FiiSpannableStringBuilder label;
	private final LinkSpan link;
	private final boolean editFlag;
	private final int selStart, selEnd;

	public WebPagePopup(FiiNote note, View view, String url, FiiSpannableStringBuilder label, LinkSpan link,
			boolean editFlag, int selStart, int selEnd) {
		this.note = note;
		this.label = label;
		this.link = link;
		this.editFlag = editFlag;
		this.selStart = selStart;
		this.selEnd = selEnd;
		text = (EditText) view.findViewById(R.id.text);
		if (url != null)
			text.setText(url);
		text.requestFocus();
		int[] ids = { R.id.http, R.id.http_txt, R.id.mailto, R.id.mailto_txt, R.id.file, R.id.file_txt, R.id.tel,
				R.id.tel_txt, R.id.ok, R.id.cancel, R.id.remove };
		for (int id : ids)
			view.findViewById(id).setOnClickListener(this);
		view.findViewById(R.id.remove).setVisibility(editFlag && link != null ? View.VISIBLE : View.GONE);
	}

	/** Replaces a known scheme at the start of url with scheme. */
	static String withScheme(String url, String scheme) {
		url = url.trim();
		for (String s : SCHEMES) {
			if (url.regionMatches(true, 0, s, 0, s.length())) {
				url = url.substring(s.length());
				break;
			}
		}
		return scheme + url;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.http || id == R.id.http_txt) {
			text.setText(withScheme(text.getText().toString(), "http://"));
		} else if (id == R.id.mailto || id == R.id.mailto_txt) {
			text.setText(withScheme(text.getText().toString(), "mailto:"));
		} else if (id == R.id.file || id == R.id.file_txt) {
			text.setText(withScheme(text.getText().toString(), "file://"));
		} else if (id == R.id.tel || id == R.id.tel_txt) {
			text.setText(withScheme(text.getText().toString(), "tel:"));
		} else {
			note.scrollLayout.hideContent(true);
			note.showKeyboardForMode();
			if (id == R.id.ok) {
				String url = text.getText().toString().trim();
				if (url.length() == 0)
					return;
				if (editFlag && link != null)
					note.editor.textInput.updateLinkSpan(link, 3, url);
				else if (label != null)
					note.editor.textInput.replaceRange(LinkSpan.appendLink(label, url, 3, 7), selStart, selEnd);
				else
					note.editor.textInput.replaceSelectionStyled(
							LinkSpan.appendLink(new FiiSpannableStringBuilder(url), url, 3, 7), true, false);
			} else if (id == R.id.remove) {
				note.editor.textInput.deleteLine2(link);
			}
		}
	}
}
