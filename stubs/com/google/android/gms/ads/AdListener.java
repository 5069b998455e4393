// Stand-in for the Google Mobile Ads SDK listener (obfuscated names: a() = loaded, b() = closed).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
