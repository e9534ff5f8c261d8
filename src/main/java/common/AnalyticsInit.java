/*
 * Turns on Firebase Analytics collection, getting the instance from the application context rather
 * than from the context passed in.
 */
package common;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsInit {
    public static void init(Context context) {
        FirebaseAnalytics.getInstance(context.getApplicationContext()).setAnalyticsCollectionEnabled(true);
    }
}
