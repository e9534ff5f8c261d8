/*
 * Keeps the app's private preferences and a cache subfolder for video frames. init must run before
 * onExit, because prefs stays null until then. getTempDir and clearDir work on files only and need
 * no init.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's preferences and its working folder. StartupInit calls init before the preferences are
 * used.
 */
public class AppPrefs {
    private static final String KEY_EXIT_COUNT = "exit_count";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // MODE_PRIVATE limits the file to this app; calling init again only replaces the handle.
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The folder that the frames of a video are written to, created if missing.
     */
    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        // mkdirs returns false when the folder already exists, so its result is ignored and the
        // folder is returned either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes everything inside dir and keeps dir itself. Returns whether all of it went.
     */
    public static boolean clearDir(File dir) {
        boolean cleared = true;
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a listable folder; then nothing is deleted and true
        // is returned.
        if (files != null) {
            for (File file : files) {
                // A folder's delete only succeeds once it is empty, so the recursion runs first;
                // with &= one failure makes the result false while the other entries are still
                // tried.
                if (file.isDirectory()) cleared &= clearDir(file);
                cleared &= file.delete();
            }
        }
        return cleared;
    }

    /**
     * Counts each time the exit dialog is shown on back, whether the user then exits or cancels.
     */
    public static void onExit() {
        // The count is read, incremented and written back; with nothing stored yet it goes from 0
        // to 1, and apply writes it without waiting.
        prefs.edit().putInt(KEY_EXIT_COUNT, prefs.getInt(KEY_EXIT_COUNT, 0) + 1).apply();
    }
}
