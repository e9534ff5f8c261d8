/*
 * Exposes a main-looper Handler as an Executor; execute always posts, so a task never runs inline,
 * even when called from the main thread.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work on the main thread, after what is already queued there.
 */
public class MainScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Executor get() {
        return HANDLER::post;
    }
}
