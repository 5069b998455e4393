/*
 * Toggles the audio screen's current-time label between visible and invisible on each run, so
 * posting it repeatedly makes the label blink.
 */
package torvevio.cartoon.dragon;

import android.view.View;
import android.widget.TextView;

final class SeekBarCallback implements Runnable {
    final Audio26446 audio;

    SeekBarCallback(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void run() {
        TextView view = audio.currentTimeView;
        // A null label is skipped, so running after the view is gone does nothing.
        if (view != null) {
            view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
