/*
 * Tracks one interstitial ad for an activity. A load failure asks a FallbackAdManager for the next
 * network, using the activity's content view. After an ad finishes, the fallback position is reset
 * and a new InterstitialAd is loaded, with an InterstitialAdListener that points back to this
 * controller.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

final class InterstitialController {
    private final Activity activity;
    private final FallbackHandler fallbackHandler = new FallbackAdManager();
    InterstitialAd interstitial;
    /**
     * Set to true in handleAdFinished and cleared by finishLoading.
     */
    boolean loading;

    InterstitialController(Activity activity) {
        this.activity = activity;
    }

    void finishLoading() {
        loading = false;
    }

    void handleLoadFailure() {
        fallbackHandler.getNextFallbackNetwork(activity, activity.findViewById(android.R.id.content));
    }

    // Preloads the next interstitial once the shown one has closed.
    void handleAdFinished() {
        fallbackHandler.resetFallbackIndex();
        loading = true;
        interstitial = new InterstitialAd();
        interstitial.setAdListener(new InterstitialAdListener(this));
        interstitial.loadAd();
    }
}
