// Stand-in for the Google Mobile Ads library (not available here): ad event callbacks; the
// stand-in AdView never loads an ad, so none is called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
