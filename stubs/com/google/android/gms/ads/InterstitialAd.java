// Stand-in for the Google Mobile Ads SDK interstitial: no ad ever fills.
package com.google.android.gms.ads;

public final class InterstitialAd {
    private AdListener listener;

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        listener.onAdFailedToLoad(3);
    }
}
