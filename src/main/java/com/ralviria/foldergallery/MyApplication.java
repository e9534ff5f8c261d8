/*
 * On start it registers itself as the shared instance, then builds and initializes the ad
 * controller from resource ids. It also holds the render state that the service and the screens
 * share: the images, the theme, the frame paths made, the frame size, and the cancel, pause and
 * rewind flags, which prepare resets.
 */
package com.ralviria.foldergallery;

import android.app.Application;

import com.dallavan.core.adv2.AdsController;
import com.ralviria.foldergallery.data.ImageItem;
import com.ralviria.foldergallery.mask.MaskEffects;

import java.util.ArrayList;

/**
 * Builds the ads at start, and holds the images and the state of the video being made, which
 * ImageCreatorService reads and the screens change.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance gives null before that.
     */
    private static MyApplication instance;

    public static int frameWidth = 720, frameHeight = 1280;
    /**
     * Static and volatile, so a change made on one thread is seen by the service's worker.
     */
    public static volatile boolean cancelled = false;

    public volatile boolean paused = false;
    /** Integer.MAX_VALUE while no rewind is pending. */
    public volatile int requestedIndex = Integer.MAX_VALUE;
    /**
     * Cleared by prepare; RenderFrames reads it once the service is finished.
     */
    public final ArrayList<String> framePaths = new ArrayList<>();
    public volatile MaskEffects.Theme selectedTheme = MaskEffects.Theme.CLASSIC;

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private ProgressListener progressListener;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The ad unit ids and the interval come from resources, and the controller is built before
        // initialize runs.
        new AdsController.AdsControllerBuilder(this)
                .withPrimaryAdId(getString(R.string.ad_primary_id))
                .withSecondaryAdId(getString(R.string.ad_secondary_id))
                .withTertiaryAdId(getString(R.string.ad_tertiary_id))
                .withAppOpenAdId(getString(R.string.ad_app_open_id))
                .withAppOpenEnabled(true)
                .withIntervalSeconds(getResources().getInteger(R.integer.ad_interval_seconds))
                .build();
        AdsController.initialize(this);
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    /**
     * Readies the state for a new render: no frames, not cancelled, paused or rewinding.
     */
    public void prepare() {
        framePaths.clear();
        cancelled = false;
        paused = false;
        requestedIndex = Integer.MAX_VALUE;
    }

    /**
     * The name of the selected theme, which a render started for another theme stops at.
     */
    public String getCurrentTheme() {
        // The enum name, such as CLASSIC, which RenderFrames passes to the service as the theme.
        return selectedTheme.toString();
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
