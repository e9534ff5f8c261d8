/*
 * Adds activity tracking to the full-screen manager. As an application lifecycle callback it
 * records the activity last started or resumed in a static field. showAd shows the held ad over
 * that activity, telling only the manager's listener.
 */
package com.dallavan.core.adv2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The primary full-screen ad, shown over the activity in front, which it follows as
 * AppOpenManager does. The activity followed is shared, so that a manager built again after a
 * release shows over the activity still in front.
 */
public class PrimaryAdManager extends FullScreenAdManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so a manager built later begins with the activity still in front; it stays set
     * through destroy.
     */
    private static Activity currentActivity;

    private PrimaryAdManager(Builder builder) {
        super(builder);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public boolean showAd() {
        // Also false when no activity has come forward or the front one was destroyed.
        return show(currentActivity, null);
    }

    @Override
    public void destroy() {
        super.destroy();
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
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
        // Cleared only when the destroyed activity is the recorded one, so ending an activity
        // behind it keeps the front one.
        if (activity == currentActivity) currentActivity = null;
    }

    public static class Builder extends FullScreenAdManager.Builder<PrimaryAdManager> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public PrimaryAdManager build() {
            return new PrimaryAdManager(this);
        }
    }
}
