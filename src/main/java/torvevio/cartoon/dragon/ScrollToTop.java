/*
 * Runnable that scrolls a ScrollView to x 0 and the screen's trackInfoScrollY, reading that value
 * when it runs, not when it is created.
 */
package torvevio.cartoon.dragon;

import android.widget.ScrollView;

final class ScrollToTop implements Runnable {
    private final Audio26446 audio;
    private final ScrollView scrollView;

    ScrollToTop(Audio26446 audio26446, ScrollView view) {
        audio = audio26446;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
