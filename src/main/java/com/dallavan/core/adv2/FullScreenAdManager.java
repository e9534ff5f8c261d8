/*
 * Keeps at most one loaded interstitial of its unit. loadAd fetches it, show takes it out of the
 * field and shows it, and a dismissal or a failure to show starts the next load. Events go to the
 * manager's listener and to the one passed to show, and AdsController is told when a show starts
 * and ends.
 */
package com.dallavan.core.adv2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds one loaded full-screen ad of its unit, shows it, and loads the next after dismissal. Every
 * event goes to the manager's listener, and the events of a show also to the listener given to it.
 */
abstract class FullScreenAdManager {
    protected final Context context;
    private final String adUnitId;
    private AdsHelper.AdListener adListener;
    /**
     * Must be set before show, which calls it, as its callbacks do, without a null check.
     */
    private AdsController adsController;
    /**
     * The loaded ad not yet shown; null until a load succeeds and again from the moment show takes
     * it.
     */
    private InterstitialAd ad;

    protected FullScreenAdManager(Builder<?> builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.adListener = builder.listener;
    }

    public void setAdListener(AdsHelper.AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdsController(AdsController adsController) {
        this.adsController = adsController;
    }

    public void loadAd() {
        // Only a held ad stops a request; a load still under way does not.
        if (ad != null) return;
        if (adListener != null) adListener.onAdRequested();
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loaded) {
                ad = loaded;
                // The listener is read when the load ends, so one set or cleared meanwhile is the
                // one told.
                if (adListener != null) adListener.onAdLoaded(FullScreenAdManager.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Nothing reloads after a failed load; only a later loadAd call asks again.
                if (adListener != null) adListener.onAdFailedToLoad(FullScreenAdManager.this, error.getCode());
            }
        });
    }

    /**
     * Returns false, showing nothing, when no ad is loaded or there is no activity.
     */
    protected boolean show(Activity activity, AdsHelper.AdListener showListener) {
        if (ad == null || activity == null) return false;
        InterstitialAd shown = ad;
        // Cleared before showing, so a second show returns false until the next load.
        ad = null;
        // Listeners captured now keep getting this show's events even after destroy. other is null
        // when it is the manager's own listener, so that listener is not told twice.
        AdsHelper.AdListener own = adListener, other = showListener == adListener ? null : showListener;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (own != null) {
                    own.onAdShowed(FullScreenAdManager.this);
                }
                if (other != null) {
                    other.onAdShowed(FullScreenAdManager.this);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Counted down on failure as on dismissal, matching the count taken before the
                // show.
                adsController.decrementActiveCount();
                if (own != null) {
                    own.onAdMessage(adError.getMessage());
                }
                if (other != null) {
                    other.onAdMessage(adError.getMessage());
                }
                // This load reports to whatever listener the field holds by then.
                loadAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                adsController.decrementActiveCount();
                if (own != null) {
                    own.onAdClosed(FullScreenAdManager.this);
                }
                if (other != null) {
                    other.onAdClosed(FullScreenAdManager.this);
                }
                loadAd();
            }
        });
        // Counted from the show on, so that AppOpenManager shows no ad over this one.
        adsController.incrementActiveCount();
        shown.show(activity);
        return true;
    }

    public void destroy() {
        ad = null;
        adListener = null;
    }

    public abstract static class Builder<M extends FullScreenAdManager> {
        private final Context context;
        private String adUnitId;
        private AdsHelper.AdListener listener;

        protected Builder(Context context) {
            this.context = context;
        }

        public Builder<M> setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder<M> setListener(AdsHelper.AdListener listener) {
            this.listener = listener;
            return this;
        }

        public abstract M build();
    }
}
