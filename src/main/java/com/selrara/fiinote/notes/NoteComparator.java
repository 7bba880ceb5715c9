/*
 * Orders NoteEntry objects oldest first. When their roots differ, entries under the "##notes/"
 * root come before others; otherwise they sort by ascending sortTime, then sortIndex, which is the
 * reverse of NoteEntry.compareWith's time order.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.fileops.NoteManager;

import java.util.Comparator;

final class NoteComparator implements Comparator {

	@Override
	public final int compare(Object n1, Object n2) {

		NoteEntry note1 = ((NoteEntry) n1);
		NoteEntry note2 = ((NoteEntry) n2);
		String currentRoot = NoteManager.rootFolder(note1.folder);
		String otherRoot = NoteManager.rootFolder(note2.folder);
		if (otherRoot != currentRoot) {
			if (currentRoot == "##notes/")
				return -1;
			else if (otherRoot == "##notes/")
				return 1;
		}
		return note1.sortTime < note2.sortTime ? -1 : note1.sortTime > note2.sortTime ? 1 : note1.sortIndex < note2.sortIndex ? -1 : note1.sortIndex > note2.sortIndex ? 1 : 0;
	}

}
