/*
 * Initialises the preferences and then CoreManager, handing both the application context rather
 * than the caller's context, which may be an Activity.
 */
package common;

import android.content.Context;

import com.dallavan.core.CoreManager;

public class StartupInit {
    /**
     * Readies what the app's own parts use: the preferences and the core.
     */
    public static void init(Context context) {
        AppPrefs.init(context.getApplicationContext());
        CoreManager.getInstance().init(context.getApplicationContext());
    }
}
