// Stand-in for the app's interstitial-ad helper: the ad network is not rebuilt here. No ad ever
// loads, so callers always take their "not loaded" branch.
package br.com.calsalix.ads;

import android.app.Activity;

public final class AdLoader {

    public String adUnitId;
    public int displayInterval;
    public int displayCount;
    public Interstitial interstitial;

    public AdLoader(Activity activity) {
    }

    public final Interstitial createInterstitial() {
        return new Interstitial();
    }

    public final void requestAd() {
    }

    public final void reloadAd() {
    }

    public static final class Interstitial {
        public final Ad ad = new Ad();

        public final void show() {
        }
    }

    public static final class Ad {
        public final boolean isLoaded() {
            return false;
        }
    }
}
