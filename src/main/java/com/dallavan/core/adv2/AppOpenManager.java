/*
 * Keeps an app-open ad loaded and shows it when the app process comes back to the foreground.
 * Activity lifecycle callbacks track the latest started or resumed activity, and the process
 * ON_START event passes it to showAdIfAvailable. A loaded ad counts as available for four hours.
 * It is shown only when no other full-screen ad is up, ad requests are allowed, the controller's
 * shared interval has elapsed and the manager is not disabled. After dismissal, the ad is dropped
 * and the next one is fetched. setAdsController must be called before the first foreground event,
 * because the show path calls the controller.
 */
package com.dallavan.core.adv2;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = AppOpenManager.class.getSimpleName();

    /**
     * Holds the last activity that started or resumed; any activity's destruction clears it.
     */
    private Activity currentActivity;
    private AdsController adsController;

    private AdsHelper.AdListener adListener;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Epoch milliseconds of the last successful load, and 0 before any load.
     */
    private long loadTime = 0;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private final String adUnitId;
    private final Application application;
    /**
     * Only ever set to true here; nothing in this class turns it back off.
     */
    private AtomicBoolean disabled = new AtomicBoolean(false);

    /**
     * Static, so it is shared by every instance. It is raised when the ad actually appears, not
     * when show is called.
     */
    public static boolean isShowingAd = false;
    /** Set by MainActivity once it has been created. */
    public static boolean mainActivityStarted = false;

    protected AppOpenManager(Application application, String adUnitId, int orientation) {
        this.orientation = orientation;
        this.application = application;
        // Both registrations happen at construction, so foreground events arrive at once. No ad is
        // loaded yet, so the first ON_START that reaches showAdIfAvailable starts a fetch instead.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.adUnitId = adUnitId;

        this.loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                AppOpenManager.this.appOpenAd = ad;
                // The load time feeds the four-hour freshness check.
                AppOpenManager.this.loadTime = (new Date()).getTime();

                if (adListener != null) {
                    adListener.onAdLoaded(AppOpenManager.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The old appOpenAd is left as it is and no retry happens here; the next
                // foreground event will fetch again.
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AppOpenManager.this, loadAdError.getCode());
                }
            }
        };
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * For 4 hours the limit is 14400000 ms: an ad loaded 3h59m ago is still fresh, and one loaded
     * exactly 4h ago is not.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void showAdIfAvailable(final Activity activity) {
        // When an ad is showing or no fresh ad exists, control falls to fetchAd, which returns at
        // once while a fresh ad is held.
        if (!AppOpenManager.isShowingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            AppOpenManager.isShowingAd = true;
                            adsController.incrementActiveCount();
                            if (adListener != null) {
                                adListener.onAdShowed(AppOpenManager.this);
                            }
                        }

                        // Nothing is reset on failure, so the ad stays held and is offered again
                        // on the next foreground event.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (adListener != null) {
                                adListener.onAdClosed(AppOpenManager.this);
                            }
                            // Balances the increment made when the ad appeared.
                            adsController.decrementActiveCount();
                            // Clearing the ad makes isAdAvailable false, so the fetchAd below
                            // starts a real load.
                            AppOpenManager.this.appOpenAd = null;
                            AppOpenManager.isShowingAd = false;
                            fetchAd();
                        }
                    };
            // Only show when no other ad is on screen and the controller's interval has passed
            if (adsController.getActiveCount() == 0 && AdsController.canRequestAds(application) && adsController.isIntervalElapsed() && !disabled.get() && activity != null) {
                // Because && stops at the first false, the shared interval is consumed only after
                // the count is zero and requests are allowed. It is checked before the disabled
                // flag and the null activity.
                appOpenAd.show(activity, fullScreenContentCallback);
            }

        } else {
            fetchAd();
        }
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void setAdsController(AdsController adsController) {
        this.adsController = adsController;
    }

    /**
     * Each call without a fresh ad starts a new load, with results delivered through loadCallback.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        AppOpenAd.load(
                application, this.adUnitId, createAdRequest(), orientation, this.loadCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
        Log.d(LOG_TAG, "onActivityDestroyed");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The disabled check here skips the show path entirely, so no fetch happens while
        // disabled.
        if (currentActivity != null && !disabled.get()) {
            showAdIfAvailable(currentActivity);
        }
    }

    public void disableAppOpenAd() {
        disabled.set(true);
    }

    public void setAdListener(AdsHelper.AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Defaults to portrait. Neither constructor sets the controller, so setAdsController is still
     * required.
     */
    public AppOpenManager(Application application, String adUnitId) {
        this(application, adUnitId, Configuration.ORIENTATION_PORTRAIT);
    }
}
