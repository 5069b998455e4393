/*
 * While the audio service is playing, copies its position to the seek bar and time label, then
 * reposts itself on the seek bar to run again one second later.
 */
package torvevio.cartoon.dragon;

import android.widget.SeekBar;

final class SeekUpdateTask implements Runnable {
    final Audio26446 audio;

    SeekUpdateTask(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void run() {
        SeekBar seekBar = audio.seekBar;
        // Once playback stops or the bar or service is null, the task returns without reposting,
        // which ends the refresh loop until something posts it again.
        if (seekBar != null && audio.audioService != null && audio.audioService.isPlaying()) {
            int position = audio.audioService.getPosition();
            seekBar.setProgress(position);
            audio.setCurrentTimeText(TimeFormatter.format(position));
            // refreshSeekBar posts this too: keep a single pending update
            seekBar.removeCallbacks(this);
            seekBar.postDelayed(this, 1000);
        }
    }
}
