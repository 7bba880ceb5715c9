/*
 * Sits between a FiiSpannableStringBuilder and a SpanWatcher. Span additions and removals reach
 * the watcher only while the builder's locked flag is false. Span changes reach it only for the
 * selection start and end markers, or for spans whose class equals the builder's suggestion or
 * composing-text class. Each forwarded change also sets AppSettings.trialActive.
 */
package com.selrara.fiinote.android;

import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;

import com.selrara.fiinote.fileops.AppSettings;

final class SpanWatcherProxy implements SpanWatcher, LineHeightWrapper {
	private FiiSpannableStringBuilder builder;
	private final SpanWatcher watcher;
	private final int id;

	public SpanWatcherProxy(FiiSpannableStringBuilder text, SpanWatcher watcher, int id) {
		this.builder=text;
		this.watcher=watcher;
		this.id=id;
	}
	public final Object getSpan(){
		return this.watcher;
	}
	@Override
	public final void onAttach(FiiSpannableStringBuilder b) {
		// Rebinds the lock check to the builder this proxy is now attached to.
		this.builder=b;
	}
	public final int getId(){
		return this.id;
	}
	@Override
	public final void onSpanAdded(Spannable text, Object what, int start, int end) {
		if(!builder.locked){
			watcher.onSpanAdded(text, what, start, end);
		}
	}

	@Override
	public final void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {

		if(what==Selection.SELECTION_END || what==Selection.SELECTION_START || 
				(FiiSpannableStringBuilder.suggestionSpanClass!=null && FiiSpannableStringBuilder.suggestionSpanClass.equals(what.getClass()))
				|| (FiiSpannableStringBuilder.composingTextClass!=null && FiiSpannableStringBuilder.composingTextClass.equals(what.getClass())))
			{
				// True only when the selection end stays an empty range at one spot, e.g. (5,5) to
				// (5,5); any other forwarded change sets it false.
				if(what==Selection.SELECTION_END && ostart==nstart &&  ostart==oend && nstart==nend){
					AppSettings.trialActive=true;
				}else{
					AppSettings.trialActive=false;
				}
				watcher.onSpanChanged(text, what, ostart, oend, nstart, nend);
			}
	}
	@Override
	public final void onSpanRemoved(Spannable text, Object what, int start, int end) {
		if(!builder.locked){
			watcher.onSpanRemoved(text, what, start, end);
		}
	}

}
