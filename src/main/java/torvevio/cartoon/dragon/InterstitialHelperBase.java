/*
 * Static state shared while an interstitial is shown; prepareResume only clears resumeAfterAd and
 * ignores its context.
 */
package torvevio.cartoon.dragon;

import android.content.Context;

class InterstitialHelperBase {
    static Context pendingContext;
    static boolean resumeAfterAd;
    static AudioItem pendingAudioItem;
    static boolean audioPaused;

    static void prepareResume(Context context) {
        resumeAfterAd = false;
    }
}
