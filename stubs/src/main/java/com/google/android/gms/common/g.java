// Stand-in for the Google Play services client library (not available here): the short-named
// availability check that AppSettings.checkTrial calls; same answer as GooglePlayServicesUtil.
package com.google.android.gms.common;

import android.content.Context;

public final class g {
	private g() {
	}

	public static int a(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	}
}
