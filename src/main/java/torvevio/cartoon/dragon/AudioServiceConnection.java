/*
 * Binds the Audio26446 screen to AudioService when the connection completes. It stores the service
 * and refreshes the seek bar and mode indicators. It also reconciles the screen's playlist with
 * the one the service already holds.
 */
package torvevio.cartoon.dragon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio26446 audio;

    AudioServiceConnection(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the bound service returns a ServiceBinder; any other binder type throws
        // here.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        if (audio.audioService.getPlayerState() == PlaybackState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty service playlist takes the screen's one. An equal one is adopted so both
            // sides and the adapter share one object. A different one is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                audio.audioService.setAutoResume(Audio26446.autoResume);
            } else if (audio.playlist.isSameAs(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.prepare();
                audio.audioService.setAutoResume(Audio26446.autoResume);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The first bind after the flag is set plays track 0 once, then clears the flag so
            // later rebinds do not restart playback.
            if (audio.needsInitialScroll) {
                audio.playTrack(0);
                audio.needsInitialScroll = false;
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
