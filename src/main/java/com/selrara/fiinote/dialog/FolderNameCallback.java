package com.selrara.fiinote.dialog;

/**
 * The name passed in is trimmed input, or the store's untitled name when the input was blank.
 */
public interface FolderNameCallback {

	/** Called with the chosen folder ID and entered name. */
	void rename(String currentId,String newName);

}
