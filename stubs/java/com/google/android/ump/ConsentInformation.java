/* Stand-in of the user consent SDK of the ad services (not rebuilt here): see README. */
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the consent state in the app's preferences. With no consent server to ask, an update
 * finds that no consent form is required; until one is gathered, ads may not be requested.
 */
public class ConsentInformation {
    private static final String KEY = "consent_status";
    private static final int UNKNOWN = 0, NOT_REQUIRED = 1;
    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    /**
     * Ignores its arguments and calls no listener, where the SDK's update takes success and
     * failure listeners.
     */
    public void requestConsentInfoUpdate(Context context, ConsentRequestParameters params) {
        prefs.edit().putInt(KEY, NOT_REQUIRED).apply();
    }

    public boolean canRequestAds() {
        return prefs.getInt(KEY, UNKNOWN) == NOT_REQUIRED;
    }

    public void reset() {
        prefs.edit().remove(KEY).apply();
    }
}
