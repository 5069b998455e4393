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
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio26446.access$3900();
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio26446.access$6400(audio);
        }
        if (!(audio.playlist == null || audio.audioService == null)) {
            Playlist localService = audio.audioService.getPlaylist();
            if (localService == null || localService.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                AudioService audioService = audio.audioService;
                audioService.setPlaybackFlag(Audio26446.access$4600());
            } else if (audio.playlist.isSameAs(localService)) {
                audio.playlist = localService;
                audio.audioService.refreshPlaylist();
                AudioService audioService2 = audio.audioService;
                audioService2.setPlaybackFlag(Audio26446.access$4600());
                Audio26446.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(localService);
                }
            }
            Audio26446.access$4600();
            if (audio.needsInitialScroll) {
                Audio26446.access$7200(audio);
                Audio26446.access$7300(audio);
            }
        }
        Audio26446.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        audio.serviceBound = false;
    }
}
