/*
 * Shows the held ad over the caller's activity, reporting its events to the manager's listener and
 * to the one given.
 */
package com.dallavan.core.adv2;

import android.app.Activity;
import android.content.Context;

/**
 * The secondary full-screen ad, shown over the activity that asks for it.
 */
public class SecondaryAdManager extends FullScreenAdManager {
    private SecondaryAdManager(Builder builder) {
        super(builder);
    }

    public boolean showAd(Activity activity, AdsHelper.AdListener listener) {
        // Passing the manager's own listener tells it once, not twice.
        return show(activity, listener);
    }

    public static class Builder extends FullScreenAdManager.Builder<SecondaryAdManager> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public SecondaryAdManager build() {
            return new SecondaryAdManager(this);
        }
    }
}
