// Stand-in for the Google Mobile Ads SDK (API generation <= 19.x), not the real SDK.
// The object MobileAds.getRewardedVideoAdInstance returns. loadAd answers "no fill"
// (onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), posted on the main Looper),
// isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

final class StandInRewardedVideoAd implements RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        Log.d(MobileAds.TAG, "RewardedVideoAd.loadAd " + adUnitId + ": no fill");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void show() {
        // Never loaded, so there is nothing to show.
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void destroy(Context context) {
        // Nothing to release. A pending no-fill answer is still delivered, so a caller's
        // "loading" flag is always cleared.
    }
}
