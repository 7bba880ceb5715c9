/*
 * Collects note items under a name prefixed with "$$$$". addChild gathers entries and adds each
 * one's cacheIndex to the group's own, and build must run before previewCounts to turn that list
 * into the sorted children array. matchesPath decides whether an entry path falls under a target
 * path.
 */
package com.selrara.fiinote.category;

import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteItem;

import java.util.ArrayList;
import java.util.Arrays;

public final class CategoryGroup extends NoteItem {

	private ArrayList items = new ArrayList();

	/**
	 * An exact match wins, paths in different stores never match, and a special target matches
	 * anything in its store; otherwise only a "$$$$" target matches, when the entry folder starts
	 * with "##" plus the target name without that prefix plus "/".
	 */
	public static boolean matchesPath(String entryPath, String target) {
		if (target.equals(entryPath)) {
			return true;
		}
		if (NoteManager.findStore(entryPath) != NoteManager.findStore(target)) {
			return false;
		}
		if (NoteManager.isSpecialFolder(target)) {
			return true;
		}
		String folderName = NoteManager.stripFolder(target);
		if (!folderName.startsWith("$$$$")) {
			return false;
		}
		String entryFolder = NoteManager.stripFolder(entryPath);
		String parentFolder = "##" + folderName.substring(4) + "/";
		return entryFolder.startsWith(parentFolder);
	}

	public void build() {
		children = new NoteItem[items.size()];
		items.toArray(children);
		Arrays.sort(children);
	}

	public void addChild(NoteItem entry) {
		items.add(entry);
		cacheIndex += entry.cacheIndex;
	}

	public final int[] previewCounts(int defaultColor) {
		// At most the first three sorted children supply colors, each falling back to
		// defaultColor.
		int count = Math.min(3, children.length);
		int[] result = new int[count];
		for (int i = 0; i < count; ++i) {
			result[i] = children[i].colorOr(defaultColor);
		}
		return result;
	}

	@Override
	public boolean fileExists() {
		return false;
	}

	public CategoryGroup(String folderPath) {
		super("$$$$" + folderPath, 0);
	}

	public NoteItem[] children;
}
