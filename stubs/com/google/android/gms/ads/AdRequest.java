/*
 * Stand-in for the ad service's request, which is not rebuilt here: it only carries what the app
 * builds and hands to AdView.loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
