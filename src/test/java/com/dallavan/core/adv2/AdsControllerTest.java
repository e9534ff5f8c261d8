/*
 * Robolectric tests of AdsController: what the builder's ids enable, how showing is gated, which
 * events reach a listener, and what release does. Each test builds its own controller on the test
 * Application and records callbacks with RecordingListener. closeAd checks an ad by reading the
 * text of the latest dialog and then dismissing it, as a user would.
 */
package com.dallavan.core.adv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingListener listener = new RecordingListener();

    /** The text of the ad on screen, which is then closed as a user closes it. */
    static String closeAd() {
        // The latest dialog Robolectric recorded must still be showing, so an ad that was already
        // closed, or never shown, fails here.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The ad's label, such as Ad: primary, is read from the first child of the dialog's
        // content frame, which must be a TextView.
        String text = ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        ad.dismiss();
        // Idling the main looper runs whatever the dismiss queued there, so close events and
        // reloads have arrived before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void primaryAdShowsAtMostOnceAnInterval() throws Exception {
        // A one-second interval lets the test wait it out with a short sleep.
        AdsController ads = new AdsController.AdsControllerBuilder(app).withPrimaryAdId("primary").withIntervalSeconds(1).build();
        // No Activity has been set up yet, and the expected answer is false.
        assertFalse(ads.showPrimaryAd());
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ads.showPrimaryAd());
        assertEquals("Ad: primary", closeAd());
        // Straight after a shown ad the interval has not run out, so the ad is refused.
        assertFalse(ads.showPrimaryAd());
        // 1010 ms is just over the one-second interval.
        Thread.sleep(1010);
        assertTrue(ads.showPrimaryAd());
        closeAd();
        // The true flag shows the ad even though one was just shown; the interval then counts
        // again from this show.
        assertTrue(ads.showPrimary(true));
        assertFalse(ads.isIntervalElapsed());
    }

    @Test
    public void secondaryAndTertiaryShowOnlyWhenTheirIdsWereSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsController without = new AdsController.AdsControllerBuilder(app).withPrimaryAdId("primary").build();
        // The managers are built, but with no secondary or tertiary id there is nothing for those
        // calls to show.
        without.initManagers();
        assertFalse(without.showSecondaryAd(activity, listener));
        assertFalse(without.showTertiaryAd(activity, listener));

        AdsController with = new AdsController.AdsControllerBuilder(app).withPrimaryAdId("primary")
                .withSecondaryAdId("secondary").withTertiaryAdId("tertiary").build();
        with.initManagers();
        assertTrue(with.showSecondaryAd(activity, listener));
        assertEquals("Ad: secondary", closeAd());
        assertTrue(with.showTertiaryAd(activity, listener));
        assertEquals("Ad: tertiary", closeAd());
        // The listener is passed only to the two show calls, and the list holds only their showed
        // and closed events.
        assertEquals(Arrays.asList("showed", "closed", "showed", "closed"), listener.events);
    }

    @Test
    public void everyEventReachesTheListenerAndNoneFailsWithout() {
        // The empty secondary id is what produces the failed 1 event in the expected list.
        AdsController ads = new AdsController.AdsControllerBuilder(app).withPrimaryAdId("primary").withSecondaryAdId("").build();
        ads.initManagers();
        // The managers from the first init are released before any listener is set, so none of
        // their events are recorded.
        ads.release();
        ads.setListener(listener);
        // This init is the one recorded: the primary is requested and loaded, then the empty
        // secondary id is requested and fails with code 1.
        ads.initManagers();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ads.showPrimary(true));
        // Closing the primary starts a new request and load, which gives the requested and loaded
        // events after closed.
        closeAd();
        // The message is passed to the listener and recorded as message hello.
        ads.onAdMessage("hello");
        assertEquals(Arrays.asList("requested", "loaded", "requested", "failed 1", "showed", "closed", "requested", "loaded",
                "message hello"), listener.events);
    }

    @Test
    public void releaseDestroysTheManagersAndTheNextShowBuildsThemAgain() {
        AdsController ads = new AdsController.AdsControllerBuilder(app).withPrimaryAdId("primary").withSecondaryAdId("secondary").build();
        ads.initManagers();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Kept to prove that the next show builds a new manager instead of reusing this one.
        PrimaryAdManager first = ads.getPrimaryManager();
        ads.release();
        assertNull(ads.getPrimaryManager());
        assertFalse(ads.showSecondaryAd(activity, listener));
        // On a released controller the show returns false but rebuilds the managers, so the
        // primary manager is non-null and the secondary can show again.
        assertFalse(ads.showPrimary(true));
        assertNotNull(ads.getPrimaryManager());
        assertNotSame(first, ads.getPrimaryManager());
        assertTrue(ads.showSecondaryAd(activity, listener));
        closeAd();
        assertTrue(ads.showPrimary(true));
        assertEquals("Ad: primary", closeAd());
    }
}
