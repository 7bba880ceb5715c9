/*
 * Holds one page load request, created by PageCache.enqueue and read by the worker thread. Its id
 * is the counter value at enqueue time, which the handler compares with the latest count. Active
 * starts true and is cleared when a request for another path replaces this one, which makes the
 * worker drop it.
 */
package com.selrara.fiinote.fileops.cache;

public final class LoadRequest
{

	protected int id;
	public int mode;
	public String path;
	public String title;
	public int width;
	long timestamp;
	public boolean cached;
	public String tag;
	public LoadCallback callback;
	int offset;
	String text;
	int length;
	boolean flag;
	public boolean active;
	long startTime;

	public LoadRequest(int id, int mode, String path, String title, int width, long timestamp, boolean cached, String tag, int offset, String text, int length, boolean flag, LoadCallback callback, long startTime)
	{
		this.id = id;
		this.mode = mode;
		this.path = path;
		this.title = title;
		this.width = width;
		this.timestamp = timestamp;
		this.cached = cached;
		this.tag = tag;
		this.offset = offset;
		this.text = text;
		this.length = length;
		this.flag = flag;
		this.callback = callback;
		active = true;
		this.startTime = startTime;
	}
}
