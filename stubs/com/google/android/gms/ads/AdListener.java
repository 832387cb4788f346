/*
 * Stand-in for the ad service's listener (no registry serves it): the callbacks that the app
 * overrides, none of which the stand-in ever calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
