/*
 * Collects paragraph alignment changes in a list ordered by start offset, then either applies them
 * to a spannable builder or serializes them. The parser feeds point records through addAlignment
 * and calls applyAlignments once after reading. The writer feeds existing spans through
 * addAlignmentRange and then calls writeAlignments. Both outputs keep only the points where the
 * alignment differs from the previous entry, starting from normal alignment.
 */
package com.selrara.fiinote.text;

import android.text.Layout;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.NodeList;

import java.io.IOException;

public final class AlignmentTracker {

	/**
	 * Each change opens a run that lasts until the next change. For CENTER at 0, CENTER at 5 and
	 * NORMAL at 12 in 20 characters, it sets CENTER over 0..12 and NORMAL over 12..20. Leading
	 * normal entries set nothing, and runs starting at or past the text end are skipped.
	 */
	public void applyAlignments(FiiSpannableStringBuilder ssb){
		Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
		SpanRange lastSpanRange = null;
		for(SpanRange sr = (SpanRange) spanList.head;sr != null;sr = (SpanRange) sr.next){
			if(((FiiAlignmentSpan)sr.span).alignment != alignment){
				if(lastSpanRange != null)
					if(lastSpanRange.start < ssb.length())
						ssb.setSpan(lastSpanRange.span, lastSpanRange.start, sr.start, lastSpanRange.span.getTypeId());
				alignment = ((FiiAlignmentSpan)sr.span).alignment;
				lastSpanRange = sr;
			}
		}
		if(lastSpanRange != null)
			if(lastSpanRange.start < ssb.length())
				ssb.setSpan(lastSpanRange.span, lastSpanRange.start, ssb.length(), lastSpanRange.span.getTypeId());
	}
	public void writeAlignments(DataWriter dw) throws IOException{
		Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
		for(SpanRange sr = (SpanRange) spanList.head;sr != null;sr = (SpanRange) sr.next){
			if(((FiiAlignmentSpan)sr.span).alignment != alignment){
				alignment = ((FiiAlignmentSpan)sr.span).alignment;
				dw.writeLength(sr.span.getVersion());
				dw.writeLength(sr.start);
				sr.span.writeTo(dw);
			}
		}
	}
	/**
	 * Keeps the list sorted by start; an entry with the same start has its alignment overwritten
	 * rather than gaining a second node.
	 */
	public void addAlignment(FiiAlignmentSpan fas,int start){
		SpanRange n = (SpanRange) spanList.head;
		SpanRange prev = null;
		while(n != null){
			if(start == n.start){
				((FiiAlignmentSpan)n.span).alignment = fas.alignment;
				return;
			}
			if(start <= n.start)
				break;
			prev = n;
			n = (SpanRange) n.next;
		}
		if(prev == null){
			spanList.addFirst(new SpanRange(fas,start,0));
		}
		else{
			spanList.insertAfter(prev, new SpanRange(fas,start,0));
		}
	}
	/**
	 * Clips the new range against stored ranges so nodes never overlap. With 10..20 stored, 5..15
	 * becomes 5..10, 15..30 becomes 20..30, and 12..18 is dropped.
	 */
	public void addAlignmentRange(FiiAlignmentSpan fas,int begin,int end){
		SpanRange prev = null;
		SpanRange n = (SpanRange) spanList.head;
		while(n != null){
			if(begin >= n.start){
				if(end <= n.end)
					return;//alignment is ignored if completely included within another range.
				if(begin < n.end)
					begin = n.end;
				prev = n;
			}
			if(end > n.start && begin < n.start){
				end = n.start;
			}
			if(begin >= end)
				return;
			if(begin < n.start)
				break;
			n = (SpanRange) n.next;
		}
		if(prev == null){
			spanList.addFirst(new SpanRange(fas,begin,end));
		}
		else{
			spanList.insertAfter(prev, new SpanRange(fas,begin,end));
		}
	}
	private NodeList spanList = new NodeList();
}
