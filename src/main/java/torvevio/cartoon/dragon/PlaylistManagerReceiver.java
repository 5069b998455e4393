/*
 * Receives playlist manager broadcasts for the Audio26446 screen. A loaded or expanded playlist is
 * fetched from Audio26446_PlaylistManager, sent to the service and shown. A missing saved playlist
 * starts an expansion. A save or an error ends the refresh indicator.
 */
package torvevio.cartoon.dragon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Prefix shared by every action; the suffix names the event.
     */
    private static final String BROADCAST = "torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.";
    final Audio26446 audio;

    PlaylistManagerReceiver(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((BROADCAST + "PLAYLIST_LOADED").equals(action) || (BROADCAST + "PLAYLIST_EXPANDED").equals(action)) {
            // The playlist comes from the manager's static current value, not from the intent.
            audio.playlist = Audio26446_PlaylistManager.getCurrentPlaylist();
            audio.updateServicePlaylist(audio.playlist);
            audio.refreshList(audio.getListView());
            audio.hideRefreshProgress();
        } else if ((BROADCAST + "PLAYLIST_NOT_LOADED").equals(action)) {
            // No hide here, so the refresh indicator stays until one of the other branches runs.
            audio.expandPlaylist();
        } else if ((BROADCAST + "PLAYLIST_SAVED").equals(action) || (BROADCAST + "ERROR").equals(action)) {
            audio.hideRefreshProgress();
        }
    }
}
