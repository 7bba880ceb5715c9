/*
 * Ad listener that, after the base onAdLoaded runs, stores System.currentTimeMillis through
 * AppSettings.setLastShowAdv each time an ad loads.
 */
package com.selrara.fiinote.editor;

import com.google.android.gms.ads.AdListener;
import com.selrara.fiinote.fileops.AppSettings;

final class AdLoadedListener extends AdListener {


	final FiiNote note;
	AdLoadedListener(FiiNote note)
	{
		this.note = note;
	}

	public final void onAdLoaded()
	{
		super.onAdLoaded();
		AppSettings.setLastShowAdv(System.currentTimeMillis());
	}
}
