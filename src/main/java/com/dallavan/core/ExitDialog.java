/*
 * Builds an exit question as an AlertDialog once, in the constructor, from the Builder's settings.
 * With the ad enabled it adds a padded TextView and asks CoreManager for a native ad. The ad's
 * headline fills the view when it arrives, which may be after the dialog is showing.
 */
package com.dallavan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.ralviria.foldergallery.R;

/**
 * Asks the user before leaving the app; its exit button runs the given action. With setShowAd(true)
 * it shows the native ad of the given unit under the question.
 */
public class ExitDialog {
    private final Activity activity;
    private final AlertDialog dialog;

    private ExitDialog(Builder builder) {
        activity = builder.activity;
        AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit, (d, which) -> builder.onExit.run())
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(builder.cancelable);
        if (builder.showAd) {
            TextView adView = new TextView(activity);
            // 16 dp in pixels: at a density of 2.0 the padding is 32 px.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            adView.setPadding(padding, padding, padding, padding);
            alert.setView(adView);
            CoreManager.getInstance().loadNativeAd(builder.nativeAdId, ad -> adView.setText(ad.getHeadline()));
        }
        dialog = alert.create();
    }

    /**
     * Returns whether the dialog was shown: not while it is already showing or the activity is
     * finishing.
     */
    public boolean show() {
        // Returns false on a call made while the dialog is showing, so it is never shown twice at
        // once.
        if (dialog.isShowing() || activity.isFinishing()) return false;
        dialog.show();
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final String nativeAdId;
        private final Runnable onExit;
        /**
         * Defaults: cancelable, and without an ad.
         */
        private boolean cancelable = true;
        private boolean showAd;

        public Builder(Activity activity, String nativeAdId, Runnable onExit) {
            this.activity = activity;
            this.nativeAdId = nativeAdId;
            this.onExit = onExit;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
