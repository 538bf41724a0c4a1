// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter, not the real SDK.
// The project only uses the class literal, as the key for AdRequest.Builder.addNetworkExtrasBundle.
// No ad is ever served: every ad request answers "no fill".
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
