/*
 * Forwards each TextWatcher callback to the wrapped watcher. On onTextChanged it first clears the
 * builder's caches, so the watcher's code runs after that reset.
 */
package com.selrara.fiinote.android;

import android.text.Editable;
import android.text.TextWatcher;

final class TextWatcherProxy implements TextWatcher, LineHeightWrapper {
	private FiiSpannableStringBuilder builder;
	private final TextWatcher watcher;
	private final int id;

	public TextWatcherProxy(FiiSpannableStringBuilder b, TextWatcher watcher, int id) {
		this.builder=b;
		this.watcher=watcher;
		this.id=id;
	}
	/**
	 * Exposes the wrapped watcher rather than this proxy.
	 */
	public final Object getSpan() {
		return this.watcher;
	}
	@Override
	public final void onAttach(FiiSpannableStringBuilder b) {
		// Later cache clears go to the builder given here instead of the one from construction.
		this.builder=b;
	}
	public final void afterTextChanged(Editable text) {
		watcher.afterTextChanged(text);
	}

	public final int getId(){
		return this.id;
	}
	public final void beforeTextChanged(CharSequence s, int start, int count,int after) {
		watcher.beforeTextChanged(s, start, count, after);
	}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		builder.clearCaches();
		watcher.onTextChanged(s, start, before, count);
	}

}
