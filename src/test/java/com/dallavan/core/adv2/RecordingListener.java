/*
 * Turns each AdsHelper callback into a short string appended to events, so a test can compare the
 * whole sequence with one equals; the ad objects passed in are ignored.
 */
package com.dallavan.core.adv2;

import java.util.ArrayList;
import java.util.List;

/** Keeps the ad events that reach it, in order. */
class RecordingListener implements AdsHelper.AdListener {
    final List<String> events = new ArrayList<>();

    @Override
    public void onAdRequested() {
        events.add("requested");
    }

    @Override
    public void onAdShowed(Object object) {
        events.add("showed");
    }

    @Override
    public void onAdLoaded(Object object) {
        events.add("loaded");
    }

    @Override
    public void onAdClosed(Object object) {
        events.add("closed");
    }

    @Override
    public void onAdFailedToLoad(Object object, int errorCode) {
        // The error code is part of the string, so a failure with code 1 is recorded as failed 1.
        events.add("failed " + errorCode);
    }

    @Override
    public void onAdMessage(String message) {
        events.add("message " + message);
    }
}
