/*
 * Receives the outcome of a page load request together with the elapsed load time in milliseconds:
 * a failure with no page, or a success with the loaded page.
 */
package com.selrara.fiinote.fileops.cache;

import com.selrara.fiinote.fileops.NoteFile;

public interface LoadCallback
{

	public abstract void onFailed(LoadRequest loadrequest, int i);

	public abstract void onLoaded(LoadRequest loadrequest, NoteFile notefile, int i);
}
