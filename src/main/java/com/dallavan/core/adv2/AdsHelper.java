/*
 * Holds the listener interface that the full-screen ad managers report to, and the consent calls
 * made through the User Messaging Platform.
 */
package com.dallavan.core.adv2;

import android.content.Context;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class AdsHelper {
    /**
     * The events of an ad; the object is the manager of the ad.
     */
    public interface AdListener {
        void onAdRequested();

        void onAdShowed(Object object);

        void onAdLoaded(Object object);

        void onAdClosed(Object object);

        /**
         * error_code is the load error's code.
         */
        void onAdFailedToLoad(Object object, int error_code);

        /**
         * Gets the error message when a loaded ad fails to show.
         */
        void onAdMessage(String object);
    }

    /**
     * Gathers the user's consent state, which canRequestAds answers from.
     */
    public static void init(Context context) {
        // Asks with default parameters and returns without waiting for the answer.
        UserMessagingPlatform.getConsentInformation(context)
                .requestConsentInfoUpdate(context, new ConsentRequestParameters.Builder().build());
    }

    public static boolean canRequestAds(Context context) {
        return UserMessagingPlatform.getConsentInformation(context).canRequestAds();
    }
}
