package com.media.videomaker.cvs.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dallavan.core.adv2.AppOpenManager;
import com.ralviria.foldergallery.AppHost;
import com.ralviria.foldergallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import common.AppConfig;
import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> start() {
        return AppHost.launch();
    }

    @Test
    public void startShowsHomeAndRunsSetUp() {
        MainActivity activity = start().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof HomeFragment);
        assertTrue(AppOpenManager.mainActivityStarted);
    }
}
