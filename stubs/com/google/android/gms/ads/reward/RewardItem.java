// Stand-in for the Google Mobile Ads SDK (API generation <= 19.x), not the real SDK.
// The reward a rewarded ad grants; the project only passes it on and calls none of its members.
// No ad is ever served here, so only a test creates one.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
}
