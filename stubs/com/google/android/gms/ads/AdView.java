// Stand-in for the Google Mobile Ads SDK (API generation <= 19.x), not the real SDK.
// Only the members this project calls. No ad is ever served: loadAd answers "no fill"
// (onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), posted on the main Looper) and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Unset size or unit id is not checked here; the real AdView throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        Log.d(MobileAds.TAG, "AdView.loadAd " + adUnitId + ": no fill");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        // Nothing to release. A pending no-fill answer is still delivered, so a caller's
        // "loading" flag is always cleared.
    }
}
