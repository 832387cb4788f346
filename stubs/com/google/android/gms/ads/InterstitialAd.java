/*
 * Stand-in for the ad service's interstitial (no registry serves it): an ad never loads, so
 * isLoaded() stays false and a caller goes on with no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * There is no ad service here, so nothing loads and no listener is called.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // This is always false here, whereas the library's ad reports true once loadAd succeeds.
        return false;
    }

    public void show() {
    }
}
