/*
 * Reacts to seek bar changes, but only those the user makes: they seek the audio service and
 * update the time label, with progress treated as milliseconds.
 */
package torvevio.cartoon.dragon;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio26446 audio;

    SeekBarListener(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code, such as the once-a-second refresh, arrives with fromUser false and
        // must not seek playback back to itself.
        if (fromUser) {
            audio.audioService.seekTo(progress);
            // A drag to 65000 shows "1:05".
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
