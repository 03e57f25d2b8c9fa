// Stand-in for Google's mobile ads SDK, which no registry here serves. Only what this app calls.
package com.google.android.gms.ads;

/**
 * The size of a banner, in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp, heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
