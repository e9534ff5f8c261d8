/*
 * launch works only inside a Robolectric test, because it edits the shadow package manager's
 * record for the test application. It returns a controller whose setup has already created,
 * started and resumed MainActivity.
 */
package com.ralviria.foldergallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.media.videomaker.cvs.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part of a launch: a signed package, the lifecycle provider, MainActivity set up. */
public class AppHost {
    public static final byte[] CERTIFICATE = {0x30, 0x0a, 0x02, 0x01, 0x01};

    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERTIFICATE)};
        // Robolectric starts no content providers by itself, so this one runs first to initialise
        // ProcessLifecycleOwner before MainActivity is created.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
