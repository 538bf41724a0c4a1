// Stand-in for the Google Mobile Ads SDK (API generation <= 19.x), not the real SDK.
// Only the members this project calls. No ad is ever served: every ad request answers "no fill".
package com.google.android.gms.ads;

/** Ad events; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
