/*
 * Sends a message to the Android log at debug priority under the given tag.
 */
package com.ralviria.foldergallery.util;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
