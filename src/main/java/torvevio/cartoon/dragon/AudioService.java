/*
 * Plays the tracks of a Playlist through one MediaPlayer and announces every change by broadcast;
 * it can be both started and bound. Start commands carry play, pause, stop, previous and next
 * actions. play() resets the player, sets the data source from an asset or a URI and prepares
 * asynchronously, and onPrepared then starts playback. setState copies each phase into the current
 * playlist and broadcasts it, and onCompletion either advances and plays again or stops. Bound
 * clients set the playlist with setPlaylist and then call prepare() so the playlist's recorded
 * state matches the player.
 */
package torvevio.cartoon.dragon;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION_PLAY = "torvevio.cartoon.dragon.audio.action.PLAY";
    private static final String ACTION_PAUSE = "torvevio.cartoon.dragon.audio.action.PAUSE";
    private static final String ACTION_STOP = "torvevio.cartoon.dragon.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "torvevio.cartoon.dragon.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "torvevio.cartoon.dragon.audio.action.NEXT";
    private static final String EXTRA_TRACK_INDEX = "torvevio.cartoon.dragon.extra.TRACK_INDEX";

    /**
     * Created in onCreate, released and set to null in onDestroy.
     */
    private MediaPlayer player;
    private Playlist playlist;
    /**
     * The item last passed to play(). It stays set after a stop, so fail() and getNowPlayingText
     * can still name it.
     */
    private AudioItem currentItem;
    /**
     * Moves Stopped to Preparing in play(), Preparing to Playing in onPrepared, and Playing to
     * Paused and back; reset returns it to Stopped.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private boolean autoResume;
    private int playerType;

    @Override
    public void onCreate() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Falls back to the previous value when the intent has no extra, so the type persists
        // across commands.
        playerType = intent.getIntExtra("torvevio.cartoon.dragon.extra.PLAYER_TYPE", playerType);
        // A play command is ignored when no playlist is set or the playlist is empty.
        if (ACTION_PLAY.equals(action) && playlist != null && playlist.size() > 0) {
            // Without a TRACK_INDEX extra the playlist's current index is used: paused on track 3
            // with no extra, the index is 3 and that track resumes.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
            // A paused player resumes only if the requested index points at the same item. getItem
            // returns null for an invalid index, and that case starts a fresh play.
            if (state == PlaybackState.Paused && AudioItem.isSame(playlist.getItem(index), currentItem)) {
                resume();
            } else {
                // An out-of-range index falls back to the first track: index 9 in a five-track
                // playlist plays track 0.
                playlist.setCurrentIndex(playlist.isValidIndex(index) ? index : 0);
                play();
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // Pausing does nothing unless the player is Playing, so a Preparing or Stopped player
            // keeps its state.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // previous() and next() return false at either end of the order unless all tracks
            // repeat, and the player is then left as it is.
            if (playlist.previous()) {
                play();
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist.next(AdvanceReason.MANUAL)) {
                play();
            }
        } else if ("torvevio.cartoon.dragon.audio.action.PLAY_IF_PAUSED".equals(action)) {
            AudioItem item = intent.getParcelableExtra("torvevio.cartoon.dragon.extra.AUDIO_ITEM");
            if (state == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
                resume();
            }
        }
        // Not sticky: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        player = null;
    }

    private void play() {
        // reset returns the player to idle from any state, which setDataSource requires.
        player.reset();
        currentItem = playlist.getCurrentItem();
        // Sent before loading, so listeners learn the new index even if the source then fails.
        broadcast(new Intent("torvevio.cartoon.dragon.broadcast.TRACK_CHANGED")
                .putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
        broadcast(new Intent("torvevio.cartoon.dragon.broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra("torvevio.cartoon.dragon.extra.TEXT", currentItem.getTitle()));
        try {
            if (currentItem.isAsset()) {
                // Asset tracks sit under the playlist's folder setting: folder "songs" and uri
                // "a.ogg" open "songs/a.ogg".
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor may be closed as soon as setDataSource returns.
                    afd.close();
                }
            } else {
                player.setDataSource(currentItem.getUri());
            }
            // Stays Preparing until onPrepared calls resume().
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Any source error resets the player to Stopped and broadcasts a message that names
            // the track.
            fail();
        }
    }

    private void resume() {
        player.start();
        setState(PlaybackState.Playing);
    }

    private void stop() {
        player.reset();
        setState(PlaybackState.Stopped);
    }

    private void fail() {
        stop();
        broadcast(new Intent("torvevio.cartoon.dragon.broadcast.ERROR").putExtra(
                "torvevio.cartoon.dragon.extra.ERROR_MESSAGE", getString(R.string.unable_to_play, currentItem.getTitle())));
    }

    /**
     * Each state change is mirrored into the playlist, so a playlist saved through toJson records
     * the player state.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        broadcast(new Intent("torvevio.cartoon.dragon.broadcast.STATE_CHANGED")
                .putExtra("torvevio.cartoon.dragon.extra.STATE", newState.name()));
    }

    private void broadcast(Intent intent) {
        // CATEGORY_DEFAULT is added so that receivers whose filters list the default category
        // match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With ONE_TRACK repeat, next returns true without moving, so the same track is played
        // again.
        if (playlist.next(AdvanceReason.TRACK_COMPLETED)) {
            play();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so the player does not go on to call
        // onCompletion.
        return true;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Only swaps the reference; the new playlist's player state is updated in prepare().
     */
    void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }

    // Puts the playlist just set in step with the player.
    void prepare() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    void setAutoResume(boolean resume) {
        autoResume = resume;
    }

    PlaybackState getPlayerState() {
        return state;
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean hasTrack() {
        // Only Playing and Paused count, so during Preparing or Stopped the duration and position
        // getters return -1.
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            // Lets listeners refresh any position display after the jump.
            broadcast(new Intent("torvevio.cartoon.dragon.broadcast.POSITION_CHANGED"));
        }
    }

    RepeatMode getRepeatMode() {
        // With no playlist set, repeat reads as OFF and shuffle reads as SEQUENTIAL.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }
}
