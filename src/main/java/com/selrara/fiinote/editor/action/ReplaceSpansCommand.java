package com.selrara.fiinote.editor.action;

import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.SerializableSpan;

/**
 * Holds a set of spans for [start, end) and swaps it with the spans present there on each call, so
 * one method serves both directions.
 */
public final class ReplaceSpansCommand extends RangeAction{
	private SerializableSpan[] spans;
	private int[] spanStarts;
	private int[] spanEnds;
	protected int start;
	protected int end;

	public ReplaceSpansCommand(int type,Element node,
			SerializableSpan[]spans,int[]spanStarts,int[]spanEnds,int start,int end){
		super(3,type,node);
		this.start = start;
		this.end = end;
		this.spans = spans;
		this.spanStarts = spanStarts;
		this.spanEnds = spanEnds;
	}

	// Swaps the spans stored in this command with the spans currently in [start, end).
	@Override
	protected final void applyText(FiiNoteBase context,FiiSpannableStringBuilder result){
		// An empty range has nothing to swap; the stored spans are kept unchanged.
		if(start == end)return;
		SerializableSpan[] oldSpans = result.getSpans(start,end,SerializableSpan.class);
		int[] oldSpanStarts = new int[oldSpans.length];
		int[] oldSpanEnds = new int[oldSpans.length];
		for(int k=0;k<oldSpans.length;k++){
			// Offsets are stored relative to start because they are reapplied to a substring whose
			// index 0 is start.
			oldSpanStarts[k] = result.getSpanStart(oldSpans[k]) - start;
			oldSpanEnds[k] = result.getSpanEnd(oldSpans[k]) - start;

			SerializableSpan span = oldSpans[k];
			AppSettings.currentHint.ensureLoaded();
			oldSpans[k] = span.copy();
			// A span lying in the range is taken, not left empty where the range is cut.
			if(oldSpanStarts[k] >= 0 && oldSpanEnds[k] <= end - start)result.removeSpan(span);
		}
		FiiSpannableStringBuilder newText = new FiiSpannableStringBuilder(TextUtils.substring(result, start, end));
		for(int k=0;k<spans.length;k++){
			if(spans[k] == null)continue;
			// Clamps stored offsets into [0, end - start]; with start 10 and end 20, a stored [-2,
			// 15] becomes [0, 10]. Spans left empty are skipped.
			if(spanStarts[k]<0)spanStarts[k] = 0;
			if(spanEnds[k]> end - start)spanEnds[k] = end - start;
			if(spanStarts[k] >= spanEnds[k])continue;
			try {
				newText.setSpan(spans[k], spanStarts[k], spanEnds[k],spans[k].getTypeId());
			} catch (Exception e) {
			}
		}
		SpanUtils.replaceRange(context, result, start,end, newText);
		// The command now holds what it just replaced, so the next call restores it.
		this.spans = oldSpans;
		spanStarts = oldSpanStarts;
		spanEnds = oldSpanEnds;
	}

	@Override
	protected final void revertText(FiiNoteBase context,FiiSpannableStringBuilder result) {
		// Applying twice returns the text to its earlier spans, so revert is the same swap.
		applyText(context,result);
	}
}
