package com.selrara.fiinote.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker of WidgetUpdateService: runs each queued start on the service's own thread, then stops
 * the service for that start id (the service ends once the last one is done).
 */
final class WidgetHandler extends Handler {
	final WidgetUpdateService service;

	WidgetHandler(WidgetUpdateService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		service.handleUpdate((Intent) msg.obj);
		service.stopSelf(msg.arg1);
	}
}
