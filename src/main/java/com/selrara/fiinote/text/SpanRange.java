/*
 * List node pairing a serializable span with its start and end offsets, used by the codec and the
 * alignment tracker.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.io.ListNode;

public final class SpanRange extends ListNode {
	public SpanRange(SerializableSpan span,int start,int end){
		super();
		this.span = span;
		this.start = start;
		this.end = end;
	}
    SerializableSpan span;
    int start;
    int end;
}
