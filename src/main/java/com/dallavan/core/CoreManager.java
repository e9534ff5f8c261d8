/*
 * A lazily made singleton that keeps the context from init and at most one native ad. Each ad
 * loaded replaces and destroys the one before, and destroy releases it.
 */
package com.dallavan.core;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Holds what the core keeps for the app, such as the exit dialog's native ad, until destroy.
 */
public class CoreManager {
    private static CoreManager instance;
    private Context context;
    private NativeAd nativeAd;

    public static synchronized CoreManager getInstance() {
        if (instance == null) instance = new CoreManager();
        return instance;
    }

    /**
     * Must come before loadNativeAd, which builds its loader with this context.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Loads the native ad of the unit and keeps it, in place of the one held before.
     */
    void loadNativeAd(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        new AdLoader.Builder(context, adUnitId).forNativeAd(ad -> {
            // The previous ad is destroyed before the new one is kept and passed on.
            destroy();
            nativeAd = ad;
            listener.onNativeAdLoaded(ad);
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
