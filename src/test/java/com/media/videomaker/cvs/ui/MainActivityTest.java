/*
 * Launches MainActivity through AppHost and checks start-up effects, back handling, the exit
 * dialog and its counter, ad release on destroy, the image-size cap by screen width, and
 * background clearing of the temp folder. AppConfig.maxImageSize is static and start-up lowers it
 * on narrow screens, so it is set back to 1080 before each test.
 */
package com.media.videomaker.cvs.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallavan.core.adv2.AdsController;
import com.dallavan.core.adv2.AppOpenManager;
import com.ralviria.foldergallery.AppHost;
import com.ralviria.foldergallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.MessageDigest;

import common.AppConfig;
import common.AppPrefs;
import common.SignatureHasher;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void defaults() {
        AppConfig.maxImageSize = 1080;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private static void show(MainActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_layout, fragment).addToBackStack(null).commit();
        // The transaction is committed asynchronously; idling the main looper applies it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsHomeAndRunsSetUp() throws Exception {
        MainActivity activity = AppHost.launch().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        // The app-open manager has seen the main activity start, and the ads controller has built
        // its primary manager.
        assertTrue(AppOpenManager.mainActivityStarted);
        assertNotNull(AdsController.getInstance().getPrimaryManager());
        // The default test screen is narrower than 1080 pixels, so the cap drops to 500.
        assertEquals(500, AppConfig.maxImageSize);
        StringBuilder sha1 = new StringBuilder();
        // The expected SHA1 is computed the same way SignatureHasher does, over the certificate
        // bytes that AppHost provides.
        for (byte b : MessageDigest.getInstance("SHA1").digest(AppHost.CERTIFICATE)) sha1.append(String.format("%02X", b));
        assertEquals(sha1.toString(), SignatureHasher.getSignature(activity, "SHA1"));
    }

    @Test
    public void backIsHandledByTheFragmentOrOnHomeAsksToExit() {
        MainActivity activity = AppHost.launch().get();
        show(activity, new BackHandlingFragment());
        // The fragment handles this press itself, so the result is a return to Home with no
        // dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());

        // On Home, back opens the exit dialog, which holds a native ad view, and counts one exit.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ad: local-native-unit", ((TextView) shadowOf(dialog).getView()).getText().toString());
        assertEquals(1, activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("exit_count", 0));
        // A second press while the dialog is up does not count again.
        activity.onBackPressed();
        assertEquals(1, activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("exit_count", 0));

        // The positive button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeReleasesTheAds() {
        ActivityController<MainActivity> controller = AppHost.launch();
        // Destroying the activity releases the ads controller's managers.
        controller.pause().stop().destroy();
        assertNull(AdsController.getInstance().getPrimaryManager());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void wideScreenKeepsMaxImageSize() {
        AppHost.launch();
        assertEquals(1080, AppConfig.maxImageSize);
    }

    @Test
    public void tempFolderIsEmptiedInTheBackground() throws Exception {
        File dir = AppPrefs.getTempDir(RuntimeEnvironment.getApplication());
        // A nested folder holding a file checks that clearing goes down into subfolders.
        File frames = new File(dir, "CLASSIC/0");
        frames.mkdirs();
        assertTrue(new File(frames, "img00.jpg").createNewFile());
        AppHost.launch();
        // Clearing runs on another thread, so the test polls up to 200 times every 10 ms, about
        // two seconds in all.
        for (int i = 0; i < 200 && dir.list().length > 0; i++) Thread.sleep(10);
        assertEquals(0, dir.list().length);
        // The temp folder itself is kept; only its contents are removed.
        assertTrue(dir.isDirectory());
    }
}
