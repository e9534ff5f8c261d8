/*
 * Launches the real MainActivity through AppHost, sends it to the background and brings it back,
 * and expects an app-open ad labelled with its unit id.
 */
package com.dallavan.core.adv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.videomaker.cvs.ui.MainActivity;
import com.ralviria.foldergallery.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppForegroundTest {
    @Test
    public void theAppComingBackToTheForegroundShowsTheAppOpenAd() {
        ActivityController<MainActivity> app = AppHost.launch();
        // The first launch shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        app.pause().stop();
        // While the app is stopped, the main looper's clock moves on by one second and anything
        // posted in that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.restart().resume();
        assertEquals("Ad: local-app-open-unit", AdsControllerTest.closeAd());
    }
}
