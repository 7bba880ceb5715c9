/*
 * Shows a delayed page load result when it runs, unless a newer request has been queued in the
 * meantime. It uses the same id check as the handler, and what 1 marks a failed load.
 */
package com.selrara.fiinote.fileops.cache;

final class PostLoadRunnable
	implements Runnable
{

	final CacheHandler outer;
	private final LoadMessage request;
	private final int what;

	PostLoadRunnable(CacheHandler cachehandler, LoadMessage loadmessage, int i)
	{
		super();
		outer = cachehandler;
		request = loadmessage;
		what = i;
	}

	@Override
	public final void run()
	{
		if(PageCache.getInstance().getRequestCount() == request.id)
			outer.owner.editor.showPage(request.page, what == 1, request.position, request.title, request.count, request.loaded);
	}
}
