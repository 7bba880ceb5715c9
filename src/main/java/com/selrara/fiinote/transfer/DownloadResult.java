package com.selrara.fiinote.transfer;

import java.net.URLConnection;

public final class DownloadResult{
	// kind: 0 failed, 1 text file, 2 in-memory note data, 3 error, 4 canceled,
	// 5 image file, 6 .notz file, 7 other file, 8 html page, 9 pdf file
	public int kind; 
	public byte[] data;
	public String charset, title, location;
	public boolean cached;
	// For kind 2: the note to open, and whether it was imported as a new note.
	public String noteName;
	public boolean isNew;
	
	public DownloadResult(int kind){
		this.kind=kind;
	}
	
	/**
	 * Classifies by file name alone: .notz is matched case-insensitively first, and anything
	 * unrecognized becomes kind 7. name must be non-null.
	 */
	public static DownloadResult fromName(String name) {
		String mimeType = URLConnection.guessContentTypeFromName(name);
		DownloadResult download;
		if(name.toLowerCase().endsWith(".notz")) {
			download = new DownloadResult(6);
			download.location = name;
		}
		else if(mimeType!=null&&mimeType.startsWith("image/")) {
			download = new DownloadResult(5);
			download.location = name;
		}
		else if(mimeType!=null&&mimeType.startsWith("text/")) {
			download = new DownloadResult(1);
			download.location = name;
		}
		else if("application/pdf".equals(mimeType)) {
			download = new DownloadResult(9);
			download.location = name;
		}
		else {
			download = new DownloadResult(7);
			download.location = name;
		}
		return download;
	}
}
