/* Stand-in of the mobile ads SDK (ads are not rebuilt here): see README. */
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private String headline;

    /**
     * The SDK's NativeAd is abstract and has no public constructor like this one.
     */
    public NativeAd(String headline) {
        this.headline = headline;
    }

    /** Null once the ad is destroyed. */
    public String getHeadline() {
        return headline;
    }

    public void destroy() {
        headline = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
