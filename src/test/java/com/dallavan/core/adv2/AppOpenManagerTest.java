/*
 * Drives an AppOpenManager through repeated background-to-foreground cycles of one Activity, under
 * a plain Application, and checks when an app-open ad is shown and when it is held back. It is
 * held back while an ad is counted active, after consent is reset, while another full-screen ad is
 * up, and after disableAppOpenAd. foreground advances the looper by one second between stop and
 * restart.
 */
package com.dallavan.core.adv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppOpenManagerTest {
    private ActivityController<Activity> activity;

    /** The app goes to the background, and comes back to the foreground. */
    private void foreground() {
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.restart().resume();
    }

    @Test
    public void showsOnComingToTheForegroundUnderTheGatesAndReloadsAfterDismissal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdsController ads = new AdsController.AdsControllerBuilder(app).withSecondaryAdId("secondary").withIntervalSeconds(1).build();
        AdsController.initialize(app);
        AppOpenManager manager = new AppOpenManager(app, "app-open");
        manager.setAdsController(ads);
        RecordingListener listener = new RecordingListener();
        manager.setAdListener(listener);
        // Starts the process lifecycle owner, so that the Activity stopping and restarting is
        // reported as the app leaving and returning to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        activity = Robolectric.buildActivity(Activity.class).setup();
        // The first start only loads the app-open ad; it does not show it.
        assertEquals(Collections.singletonList("loaded"), listener.events);

        // With the active count raised, coming to the foreground shows nothing, as the null check
        // after the next cycle confirms.
        ads.incrementActiveCount();
        foreground();
        ads.decrementActiveCount();
        // With consent information reset, the next foreground shows no ad either.
        UserMessagingPlatform.getConsentInformation(app).reset();
        foreground();
        assertNull(ShadowDialog.getLatestDialog());

        // After initialize runs again, the next foreground shows the ad.
        AdsController.initialize(app);
        foreground();
        // A shown app-open ad counts as active until it is closed.
        assertEquals(1, ads.getActiveCount());
        assertEquals("Ad: app-open", AdsControllerTest.closeAd());
        assertEquals(0, ads.getActiveCount());
        // The last loaded is the reload that follows the dismissal.
        assertEquals(Arrays.asList("loaded", "showed", "closed", "loaded"), listener.events);

        // This cycle comes straight after a close; the final dialog count shows that it added no
        // ad.
        foreground();
        ads.initManagers();
        // The secondary ad stays on screen through the next foreground, which comes after the
        // interval has passed. The ad closed after that is still the secondary, so no app-open ad
        // showed over it.
        assertTrue(ads.showSecondaryAd(activity.get(), null));
        Thread.sleep(1010);
        foreground();
        assertEquals("Ad: secondary", AdsControllerTest.closeAd());
        assertEquals(0, ads.getActiveCount());
        manager.disableAppOpenAd();
        foreground();
        // Two dialogs in all, the app-open ad and the secondary one; after disableAppOpenAd
        // nothing more is shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
