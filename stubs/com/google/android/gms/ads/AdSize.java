// Stand-in for the Google Mobile Ads SDK (API generation <= 19.x), not the real SDK.
// Only the members this project calls. No ad is ever served: every ad request answers "no fill".
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
