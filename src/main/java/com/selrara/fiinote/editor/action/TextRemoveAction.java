/*
 * Records a piece of text removed from a range that ends at end, keeping the removed text with its
 * spans in removed. applyText puts removed back so that it ends at end. revertText copies that
 * range into removed and deletes it. start is -1 while the text is out of the document, so
 * revertText acts only after applyText has set it.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;

public final class TextRemoveAction extends RangeAction {
	public final int end;
	public int start;
	public FiiSpannableStringBuilder removed;
	public TextRemoveAction(int target, Element node, int end, FiiSpannableStringBuilder removed){
		super(2,target,node);
		this.end = end;
		this.removed = removed;
		start = -1;
	}
	
	@Override
	protected final void applyText(FiiNoteBase base, FiiSpannableStringBuilder builder){
		// Example: end 12 and five removed characters give start 7, so the text returns at 7 to
		// 12.
		start = end - removed.length();
		// A negative start means removed is longer than end, and nothing is inserted.
		if(start >= 0){
			SpanUtils.replaceText(base, builder, start, start, removed);
			removed = null;
		}
	}
	@Override
	protected final void revertText(FiiNoteBase base, FiiSpannableStringBuilder builder){
		// An empty range fails start < end and is left alone, with start still set.
		if(start >= 0 && start < end){
			AppSettings.currentHint.ensureLoaded();
			removed = SpanUtils.copySpans(builder, start, end, null, null);
			SpanUtils.replaceText(base, builder, start, end,"");
			start = -1;
		}
	}
}
