package com.selrara.fiinote.storage;

/** One calendar page in the server's list (lcal.jsp): its name, list time, deletion and version. */
public final class CalendarEntry {
	public String name;
	public long timestamp;
	public boolean deleted;
	public long hash;
}
