/*
 * Relays interstitial ad events to InterstitialController and, on close, resumes audio through
 * AudioService using state kept in InterstitialHelperBase.
 */
package torvevio.cartoon.dragon;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialController owner;

    InterstitialAdListener(InterstitialController controller) {
        owner = controller;
    }

    @Override
    public final void onAdLoaded() {
        owner.finishLoading();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // Loading ends before the interstitial is dropped and failure handling runs, so the
        // controller sees no ad in progress.
        owner.finishLoading();
        owner.interstitial = null;
        owner.handleLoadFailure();
    }

    @Override
    public final void onAdClosed() {
        owner.interstitial = null;
        Context context = InterstitialHelperBase.pendingContext;
        // Resume happens only if a context was saved and resumeAfterAd is set.
        if (context != null && InterstitialHelperBase.resumeAfterAd) {
            InterstitialHelperBase.prepareResume(context);
            if (InterstitialHelperBase.pendingAudioItem != null) {
                // The pending item goes to AudioService with PLAY_IF_PAUSED and is then cleared,
                // so it is sent once.
                Intent intent = new Intent("torvevio.cartoon.dragon.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("torvevio.cartoon.dragon.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        // The saved context is dropped whether or not playback resumed.
        InterstitialHelperBase.pendingContext = null;
        owner.handleAdFinished();
    }
}
