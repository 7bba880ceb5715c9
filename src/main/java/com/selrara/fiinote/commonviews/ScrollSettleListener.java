package com.selrara.fiinote.commonviews;

public interface ScrollSettleListener
{
	/**
	 * No position is passed, so listeners must read any scroll state themselves.
	 */
	public void onScrollSettled();
}
