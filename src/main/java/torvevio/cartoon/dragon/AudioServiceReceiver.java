/*
 * Receives the playback service's broadcasts and turns each action into updates on an Audio26446
 * screen: playback state, now-playing text, position, track change and errors. Unknown actions are
 * ignored.
 */
package torvevio.cartoon.dragon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

final class AudioServiceReceiver extends BroadcastReceiver {
    final Audio26446 audio;

    AudioServiceReceiver(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("torvevio.cartoon.dragon.broadcast.STATE_CHANGED".equals(action)) {
            // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
            PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("torvevio.cartoon.dragon.extra.STATE"));
            // Passes true only for Playing; Preparing, Paused and Stopped all pass false.
            audio.updatePlayPauseButtons(state == PlaybackState.Playing);
            audio.refreshSeekBar();
            // The time display blinks only while paused; every other state stops the blink.
            if (state == PlaybackState.Paused) {
                audio.startTimeBlink();
            } else {
                audio.stopTimeBlink();
            }
            // For Stopped, the reset runs after the refresh above, so the seek bar ends in its
            // reset state.
            if (state == PlaybackState.Stopped) {
                audio.resetSeekBar();
            }
        } else if ("torvevio.cartoon.dragon.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            audio.setTrackTitle(intent.getStringExtra("torvevio.cartoon.dragon.extra.TEXT"));
        } else if ("torvevio.cartoon.dragon.broadcast.POSITION_CHANGED".equals(action)) {
            audio.refreshSeekBar();
        } else if ("torvevio.cartoon.dragon.broadcast.TRACK_CHANGED".equals(action)) {
            // The list is redrawn so rows that depend on the current track follow the change. A
            // screen with no adapter yet is skipped.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            audio.refreshSeekBar();
        } else if ("torvevio.cartoon.dragon.broadcast.ERROR".equals(action)) {
            // The error message takes the title's place, and the seek bar is reset.
            audio.setTrackTitle(intent.getStringExtra("torvevio.cartoon.dragon.extra.ERROR_MESSAGE"));
            audio.resetSeekBar();
        }
    }
}
