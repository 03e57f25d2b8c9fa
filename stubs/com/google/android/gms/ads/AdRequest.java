// Stand-in for Google's mobile ads SDK, which no registry here serves. Only what this app calls.
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing: the stand-in serves every request.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Takes no settings; the SDK's Builder can add keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
