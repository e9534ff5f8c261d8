/*
 * Like the secondary manager: a full-screen ad of its own unit, shown over the activity given,
 * with the given listener told besides the manager's.
 */
package com.dallavan.core.adv2;

import android.app.Activity;
import android.content.Context;

/**
 * The tertiary full-screen ad, shown over the activity that asks for it.
 */
public class TertiaryAdManager extends FullScreenAdManager {
    private TertiaryAdManager(Builder builder) {
        super(builder);
    }

    public boolean showAd(Activity activity, AdsHelper.AdListener listener) {
        // Returns false when no ad is loaded or the activity is null.
        return show(activity, listener);
    }

    public static class Builder extends FullScreenAdManager.Builder<TertiaryAdManager> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public TertiaryAdManager build() {
            return new TertiaryAdManager(this);
        }
    }
}
