package com.selrara.fiinote.alarm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of an AlarmServiceController to AlarmService. A stop asked for before the binder
 * arrived is carried out as soon as it does.
 */
final class AlarmConnection implements ServiceConnection {
	final AlarmServiceController controller;

	AlarmConnection(AlarmServiceController controller) {
		this.controller = controller;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		controller.serviceBinder = (AlarmBinder) service;
		if (controller.stopRequested) {
			controller.stopService();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		controller.serviceBinder = null;
	}
}
