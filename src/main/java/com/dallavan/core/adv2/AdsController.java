/*
 * Builds one ad controller from builder settings, starts the Mobile Ads SDK and, when enabled,
 * wires an app-open manager that reports back to it. The primary, secondary and tertiary managers
 * are created lazily, so the first showPrimary call only creates them, starts their loads and
 * returns false. Manager events arrive through the AdListener methods and go on to the optional
 * external listener. A single lastShownTime throttles primary ads and app-open ads together.
 * activeCount records how many full-screen ads are on screen.
 */
package com.dallavan.core.adv2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.concurrent.atomic.AtomicInteger;

public class AdsController implements AdsHelper.AdListener{
    private Context context;
    private String bannerId;
    private String primaryAdId, secondaryAdId, tertiaryAdId, appOpenAdId, interstitialId, appKey;
    /**
     * Set from the builder's seconds times 1000, so 30 becomes 30000; the default of 0 lets any
     * gap above 0 ms pass.
     */
    private int intervalMillis;
    /**
     * Holds the first controller built; later builds leave it unchanged.
     */
    private static AdsController instance;
    /**
     * Counts full-screen ads on screen. AppOpenManager and the full-screen managers raise it on
     * show and lower it on dismissal, and AppOpenManager shows only while it is zero.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);
    private AdsHelper.AdListener listener;
    private boolean secondaryEnabled, tertiaryEnabled;
    private PrimaryAdManager primaryManager;
    private SecondaryAdManager secondaryManager;
    private TertiaryAdManager tertiaryManager;

    /**
     * Starts at 0, so the first interval check passes because the current epoch time far exceeds
     * any interval.
     */
    private long lastShownTime = 0;

    private AppOpenManager appOpenManager;

    private AdsController(AdsControllerBuilder builder) {
        this.interstitialId = builder.interstitialId;
        this.bannerId = builder.bannerId;
        this.primaryAdId = builder.primaryAdId;
        this.secondaryAdId = builder.secondaryAdId;
        this.tertiaryAdId = builder.tertiaryAdId;
        this.appOpenAdId = builder.appOpenAdId;
        this.appKey = builder.appKey;
        this.context = builder.application;
        // The product is an int, so a seconds value above 2147483 overflows.
        this.intervalMillis = builder.intervalSeconds * 1000;
        this.secondaryEnabled = builder.secondaryEnabled;
        this.tertiaryEnabled = builder.tertiaryEnabled;

        // The completion callback is empty, so nothing here waits for initialization to finish
        // before managers load ads.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.setAppMuted(builder.appMuted);
        // The app-open manager sends its events through this controller, and it reads activeCount
        // and the interval from it before showing.
        if(builder.appOpenEnabled){
            this.appOpenManager = new AppOpenManager(builder.application, appOpenAdId, builder.orientation);
            appOpenManager.setAdListener(this);
            appOpenManager.setAdsController(this);
        }
        // A second build keeps the first controller as the instance returned by getInstance.
        if (instance == null)
            instance = this;
    }

    public static AdsController getInstance() {
        return instance;
    }

    public void decrementActiveCount() {
        this.activeCount.set(this.activeCount.get() - 1);
    }

    public PrimaryAdManager getPrimaryManager() {
        return primaryManager;
    }

    /**
     * Goes through the interval check, and the lock is re-entered inside showPrimary.
     */
    public boolean showPrimaryAd(){
        synchronized (this) {
            return showPrimary(false);
        }
    }

    /**
     * Returns false until initManagers has created the secondary manager, and always returns false
     * when no secondary ID was given to the builder.
     */
    public boolean showSecondaryAd(Activity activity, AdsHelper.AdListener listener) {
        return secondaryManager != null && secondaryManager.showAd(activity, listener);
    }

    public static void initialize(Context context) {
        AdsHelper.init(context);
    }

    public boolean showTertiaryAd(Activity activity, AdsHelper.AdListener listener) {
        return tertiaryManager != null && tertiaryManager.showAd(activity, listener);
    }

    public int getActiveCount() {
        return this.activeCount.get();
    }

    /**
     * With interval 30000 and a last show at time t, a call at t+20000 returns false, and a call
     * at t+31000 stamps the time and shows. With force, the interval is skipped but the timestamp
     * is still reset. The timestamp is set before showAd reports its result, so a failed show
     * still restarts the interval.
     */
    public boolean showPrimary(boolean force) {
        synchronized (this) {
            // The first call only creates the managers and starts their loads, because no ad can
            // be ready yet.
            if (primaryManager == null) {
                initManagers();
                return false;
            }
            if(force){
                lastShownTime = System.currentTimeMillis();
                return primaryManager.showAd();
            }

            if (System.currentTimeMillis() - lastShownTime > intervalMillis) {
                this.lastShownTime = System.currentTimeMillis();
                return primaryManager.showAd();
            }

            return false;
        }
    }

    /**
     * Consumes the interval: a true result stamps lastShownTime, so an app-open ad shown after
     * this check also delays the next primary ad.
     */
    public boolean isIntervalElapsed() {
        synchronized (this) {
            if (System.currentTimeMillis() - lastShownTime > intervalMillis) {
                this.lastShownTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }
    }

    /**
     * Uses the caller's seconds instead of the configured interval but shares the same timestamp.
     * It does not create managers, so initManagers must have run first.
     */
    public boolean showPrimaryIfIntervalElapsed(int seconds){
        synchronized (this) {
            if (System.currentTimeMillis() - lastShownTime > seconds*1000) {
                this.lastShownTime = System.currentTimeMillis();
                return primaryManager.showAd();
            }
            return false;
        }
    }

    public static boolean canRequestAds(Context context) {
        return AdsHelper.canRequestAds(context);
    }

    /**
     * Each callback below forwards only when an external listener is set, and drops the event
     * otherwise.
     */
    @Override
    public void onAdRequested() {
        if (listener != null)
            listener.onAdRequested();
    }

    @Override
    public void onAdShowed(Object object) {
        if (listener != null)
            listener.onAdShowed(object);
    }

    @Override
    public void onAdLoaded(Object object) {
        if (listener != null)
            listener.onAdLoaded(object);
    }

    @Override
    public void onAdClosed(Object object) {
        if (listener != null)
            listener.onAdClosed(object);
    }

    @Override
    public void onAdFailedToLoad(Object object, int error_code) {
        if (listener != null)
            listener.onAdFailedToLoad(object, error_code);
    }

    @Override
    public void onAdMessage(String object) {
        if (listener != null)
            listener.onAdMessage(object);
    }

    /**
     * Destroys and clears the managers so that the next showPrimary recreates them through
     * initManagers. The app-open manager is not touched.
     */
    public void release(){
        if (primaryManager != null){
            primaryManager.destroy();
            primaryManager = null;
        }
        if (secondaryManager != null){
            secondaryManager.destroy();
            secondaryManager = null;
        }

        if (tertiaryManager != null){
            tertiaryManager.destroy();
            tertiaryManager = null;
        }
    }

    public void setListener(AdsHelper.AdListener listener) {
        this.listener = listener;
    }

    public void incrementActiveCount() {
        this.activeCount.set(this.activeCount.get() + 1);
    }
    /**
     * The secondary and tertiary ID setters also turn on those managers. Without them,
     * initManagers never creates the managers, even if an ID would be null.
     */
    public static class AdsControllerBuilder {
        private String interstitialId;

        private String bannerId;
        private String primaryAdId;
        private String secondaryAdId;
        private String tertiaryAdId;
        private String appKey;
        private String appOpenAdId;

        private int orientation = Configuration.ORIENTATION_PORTRAIT;
        private int intervalSeconds = 0;
        private boolean appOpenEnabled = false;
        private boolean tertiaryEnabled = false;
        private boolean secondaryEnabled = false;
        private boolean appMuted = false;

        private Application application;

        public AdsControllerBuilder(Application application) {
            this.application = application;
        }

        public AdsControllerBuilder withSecondaryAdId(String secondaryAdId) {
            this.secondaryEnabled = true;
            this.secondaryAdId = secondaryAdId;
            return this;
        }

        public AdsControllerBuilder withIntervalSeconds(int seconds){
            this.intervalSeconds = seconds;
            return this;
        }

        public AdsControllerBuilder withAppMuted(boolean appMuted){
            this.appMuted = appMuted;
            return this;
        }

        public AdsControllerBuilder withInterstitialId(String interstitialId) {
            this.interstitialId = interstitialId;
            return this;
        }

        public AdsControllerBuilder withPrimaryAdId(String primaryAdId) {
            this.primaryAdId = primaryAdId;
            return this;
        }

        public AdsControllerBuilder withAppOpenEnabled(boolean appOpenEnabled) {
            this.appOpenEnabled = appOpenEnabled;
            return this;
        }

        public AdsControllerBuilder withBannerId(String bannerId) {
            this.bannerId = bannerId;
            return this;
        }

        public AdsControllerBuilder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public AdsControllerBuilder withAppOpenAdId(String appOpenAdId) {
            this.appOpenAdId = appOpenAdId;
            return this;
        }

        public AdsControllerBuilder withOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdsControllerBuilder withTertiaryAdId(String tertiaryAdId) {
            this.tertiaryEnabled = true;
            this.tertiaryAdId = tertiaryAdId;
            return this;
        }

        /**
         * Each build constructs a new controller and calls the SDK setup again, but only the first
         * becomes the instance.
         */
        public AdsController build() {
            return new AdsController(this);
        }
    }

    public static void preload(){

    }

    /**
     * Each manager is created only when missing, so repeated calls leave existing ones in place.
     * Each one gets this controller as its listener, both through its builder and through
     * setAdListener, is linked back for the active count, and starts loading at once.
     */
    public void initManagers() {
        if (primaryManager == null) {
            primaryManager = new PrimaryAdManager.Builder(context)
                    .setAdUnitId(primaryAdId)
                    .setListener(this)
                    .build();
            primaryManager.setAdListener(this);
            primaryManager.setAdsController(this);
            primaryManager.loadAd();
        }

        if (secondaryEnabled && secondaryManager == null) {
            secondaryManager = new SecondaryAdManager.Builder(context)
                    .setListener(this)
                    .setAdUnitId(secondaryAdId)
                    .build();
            secondaryManager.setAdListener(this);
            secondaryManager.setAdsController(this);
            secondaryManager.loadAd();
        }

        if (tertiaryEnabled && tertiaryManager == null) {
            tertiaryManager = new TertiaryAdManager.Builder(context)
                    .setListener(this)
                    .setAdUnitId(tertiaryAdId)
                    .build();
            tertiaryManager.setAdListener(this);
            tertiaryManager.setAdsController(this);
            tertiaryManager.loadAd();
        }

    }



}
