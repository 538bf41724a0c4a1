// Stand-in for the Google Mobile Ads SDK (API generation <= 19.x), not the real SDK.
// Only the members this project calls. No ad is ever served: every ad request answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    static final String TAG = "AdsStandIn";

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.d(TAG, "initialize " + appId);
    }

    /**
     * Not a singleton, unlike the SDK.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }
}
