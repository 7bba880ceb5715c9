/*
 * Pairs a note's file name with the hit spans found inside it.
 */
package com.selrara.fiinote.search;

public final class NoteMatches {
	public String notePath;
	public HitSpan[] hits;

}
