/*
 * Sets up the app's main screen, with HomeFragment in main_layout. onCreate prepares ads, Lottie,
 * XRender, analytics, startup code and the exit dialog, caps image size on narrow screens, then
 * clears the temp directory on a background thread. Back presses go to the current fragment when
 * it handles back itself, otherwise to the exit dialog. onDestroy releases the managers and stops
 * the cleanup task.
 */
package com.media.videomaker.cvs.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieConfig;
import com.airbnb.lottie.Lottie;
import com.dallavan.core.adv2.AppOpenManager;
import com.dallavan.core.adv2.AdsController;
import com.dallavan.core.ExitDialog;
import com.dallavan.core.CoreManager;
import com.ralviria.foldergallery.R;
import com.mivitro.jninative.XRender;

import java.io.File;

import common.AsyncChain;
import common.IoScheduler;
import common.MainScheduler;
import common.AppConfig;
import common.AppPrefs;
import common.AnalyticsInit;
import common.SignatureHasher;
import common.Subscription;
import common.StartupInit;

public class MainActivity extends AppCompatActivity {
    /**
     * Built in onCreate, so onBackPressed relies on onCreate having run first.
     */
    private ExitDialog exitDialog;
    /**
     * Stays null if onCreate stops before the cleanup is started, hence the null check in
     * onDestroy.
     */
    private Subscription subscription;

    @Override
    public void onBackPressed() {
        // Only the fragment currently in main_layout is checked for its own back handling.
        Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (f instanceof BackHandlingFragment)
            ((BackHandlingFragment) f).handleBack();
        else if (exitDialog.show()) AppPrefs.onExit();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppOpenManager.mainActivityStarted = true;
        AdsController.getInstance().initManagers();
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // dark status bar icons in day mode
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Lottie.initialize(new LottieConfig.Builder().setEnableNetworkCache(true).build());
        XRender.init(this);
        XRender.registerApp(getString(R.string.app_key), SignatureHasher.getSignature(this, "SHA1"));
        AnalyticsInit.init(this);
        StartupInit.init(this);
        exitDialog = new ExitDialog.Builder(this, getString(R.string.ad_native_id), this::finish).setCancelable(false).setShowAd(true).build();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A 720-pixel-wide screen sets maxImageSize to 500; a width of 1080 or more keeps the
        // configured value.
        if (metrics.widthPixels < 1080) AppConfig.maxImageSize = 500;

        // Replace drops any fragment already in main_layout, including one restored from
        // savedInstanceState, so every creation starts on the home screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, new HomeFragment()).commit();

        // clean the working directory in the background
        File dir = AppPrefs.getTempDir(this);
        // subscribe() is given no handlers, so the result of clearDir is ignored.
        subscription = AsyncChain.fromCallable(() -> AppPrefs.clearDir(dir)).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreManager.getInstance().destroy();
        AdsController.getInstance().release();
        // Disposing stops the cleanup result from being delivered after the activity is gone.
        if (subscription != null) subscription.dispose();
    }
}
