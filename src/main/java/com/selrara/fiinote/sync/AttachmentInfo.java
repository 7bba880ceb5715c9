package com.selrara.fiinote.sync;

import java.io.File;

/** An attachment to upload: its name in the note, the file, its id (HttpClient.computeFileId) and size. */
public final class AttachmentInfo {
	public final String fileName;
	public final File file;
	public final String hash;
	public final long size;

	public AttachmentInfo(String fileName, File file, String hash, long size) {
		this.fileName = fileName;
		this.file = file;
		this.hash = hash;
		this.size = size;
	}
}
