// Stand-in for Google's mobile ads SDK, which no registry here serves. Only what this app calls.
package com.google.android.gms.ads;

/**
 * Told of an ad's events; this app only listens for the close of an interstitial.
 */
public abstract class AdListener {

    /**
     * The SDK's AdListener also has load, failure and open callbacks.
     */
    public void onAdClosed() {
    }
}
