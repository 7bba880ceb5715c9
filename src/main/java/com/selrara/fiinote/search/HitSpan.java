package com.selrara.fiinote.search;

/**
 * One span hit in a note: the character range, the element it lies in (text, title or a text
 * box) and its position among the hits.
 */
public final class HitSpan {
	public int start;
	public int end;
	public int elementIndex;
	public int position;

}
