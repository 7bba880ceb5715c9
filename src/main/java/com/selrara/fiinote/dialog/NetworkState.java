/*
 * Cancellation check handed to the sync. It holds the connectivity manager, a wifi-only setting
 * and a cancelled flag that button listeners set.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;

final class NetworkState implements CancelCheck {
	private ConnectivityManager connectivityManager;
	public boolean wifiOnly;
	public boolean cancelled = false;

	public NetworkState(Context context, boolean wifiOnly) {
		connectivityManager = (ConnectivityManager)context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wifiOnly = wifiOnly;
	}

	@Override
	public boolean check() {
		// True once cancelled, or when wifi-only is on and AppUtils reports the network
		// unavailable. With wifiOnly false, connectivity is never checked.
		return cancelled || (wifiOnly && !AppUtils.isNetworkAvailable(connectivityManager, wifiOnly));
	}
}
