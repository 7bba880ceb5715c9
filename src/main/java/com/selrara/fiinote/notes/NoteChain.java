/*
 * Keeps NoteEntry nodes linked in ascending sortTime order, inserting each at its sorted place;
 * the direction flag and an optional map of name arrays keyed by sortTime decide where ties go.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.NodeList;

import java.util.HashMap;

public final class NoteChain extends NodeList {

	/**
	 * Returns false only when n2's name is in the array stored under n1.sortTime and n1's name is
	 * absent from that array or listed after n2's.
	 */
	private static boolean isPreferredOver(HashMap set, NoteEntry n1, NoteEntry n2) {

		String[] conflicts = (String[]) set.get(n1.sortTime);

		if (conflicts == null)
			return true;

		int index = AppUtils.indexOf(conflicts, n2.fileName);

		if (index == -1)
			return true;

		int previousIndex = AppUtils.indexOf(conflicts, n1.fileName);
		return previousIndex == -1 ? false : previousIndex < index;
	}

	private static boolean insertSorted(HashMap conflictSet, NoteChain noteChain, NoteEntry note, boolean reversed) {

		if (noteChain.tail == null || ((NoteEntry) noteChain.tail).sortTime < note.sortTime) {
			noteChain.addLast(note);
			return false;

		}

		NoteEntry previous = null, current = (NoteEntry) noteChain.head;
		boolean dupFound = false;

		// The walk stops before the first later entry or before the first tie that should follow
		// the note, and the result says whether any tie was seen. With times 10,20,20,30 and no
		// map, a new 20 goes after both 20s when reversed and before them otherwise.
		while (current != null) {
			if (current.sortTime >= note.sortTime) {
				if (reversed) {
					if (current.sortTime != note.sortTime) {
						break;
					}
					if (conflictSet != null && !isPreferredOver(conflictSet, current, note)) {
						dupFound = true;
						break;
					}
				} else {
					if (current.sortTime != note.sortTime) {
						break;
					}
					if (conflictSet == null || !isPreferredOver(conflictSet, current, note)) {
						dupFound = true;
						break;
					}
				}
				dupFound = true;
			}
			previous = current;
			current = (NoteEntry) current.next;
		}

		if (previous != null) {
			noteChain.insertAfter(previous, note);
		} else {
			noteChain.addFirst(note);
		}

		return dupFound;

	}

	public final boolean insert(NoteEntry note, boolean reversed) {

		return insertSorted(null, this, note, reversed);
	}

	public final boolean insertUnique(HashMap conflictSet, NoteEntry note) {

		return insertSorted(conflictSet, this, note, true);
	}

}
