// Stand-in for Google's mobile ads SDK, which no registry here serves. Only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. loadAd makes it loaded at once; show() unloads it and tells the listener it
 * was closed straight away, as a user who closes the ad at once.
 */
public final class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // Every ad unit is served alike.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            // Runs inside show(); the SDK calls onAdClosed only when the user dismisses the ad.
            adListener.onAdClosed();
        }
    }
}
