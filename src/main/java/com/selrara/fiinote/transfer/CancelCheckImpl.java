package com.selrara.fiinote.transfer;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Decides whether a running sync should stop; it is polled between network reads.
 */
final class CancelCheckImpl implements CancelCheck {
	final SyncThread owner;

	CancelCheckImpl(SyncThread owner) {
		this.owner = owner;
	}

	// Cancel when the sync was stopped or disabled, or when it is Wi-Fi only and no such connection is up.
	@Override
	public final boolean check() {
		if (owner.cancelRequested || !owner.running || AppSettings.load(null).autoSync==0)
			return true;
		// The Wi-Fi-only rule is skipped when there is no activity, because the connectivity
		// service is reached through it.
		if (AppSettings.load(null).onlyWifiSync&&owner.activity!=null&&!AppUtils.isNetworkAvailable((ConnectivityManager)owner.activity.getSystemService(Context.CONNECTIVITY_SERVICE), true))
			return true;
		return false;
	}

}
