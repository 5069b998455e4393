/*
 * Holds a playlist's tracks, its settings as JSON and the play position, and steps through the
 * tracks in a sequential or shuffled order. order is a permutation of track indices; next and
 * previous find the current index in it and step forward or back, wrapping only when the repeat
 * mode is ALL_TRACKS. The shuffle and repeat modes are stored inside the settings object, so
 * toJson saves them with the tracks, the current index and the player state, and the cache
 * constructor restores them. Fields are written under the class lock, and sync() takes the same
 * lock so another thread sees a fully built playlist.
 */
package torvevio.cartoon.dragon;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Playlist {
    private String id;
    private String name;
    private int version;
    private long creationTime;
    private JSONObject settings;
    private List<AudioItem> tracks;
    /**
     * Boxed so that Arrays.asList gives a view that Collections.shuffle reorders in place and
     * indexOf can search.
     */
    private Integer[] order;
    /**
     * -1 means there is no current track; getCurrentItem then returns null.
     */
    private int currentIndex = -1;
    private PlaybackState playerState = PlaybackState.Stopped;

    Playlist(String id, String name, int version, long creationTime, JSONObject settings, List<AudioItem> tracks) {
        init(id, name, version, creationTime, settings, tracks);
    }

    /**
     * Any JSON problem, such as a missing key, is rethrown as an IOException.
     */
    Playlist(PlaylistCache cache, Context context) throws IOException {
        try {
            JSONObject json = cache.json;
            JSONArray items = json.getJSONArray("tracks");
            List<AudioItem> list = new ArrayList<AudioItem>();
            for (int i = 0; i < items.length(); i++) {
                list.add(new AudioItem(items.getJSONObject(i)));
            }
            init(json.getString("id"), json.getString("name"), json.getInt("version"), json.getLong("creationTime"),
                    json.getJSONObject("settings"), list);
            synchronized (Playlist.class) {
                currentIndex = json.getInt("currentIndex");
                playerState = PlaybackState.valueOf(json.getString("playerState"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // Built on the playlist manager's thread: published under the class lock, see sync().
    private void init(String id, String name, int version, long creationTime, JSONObject settings,
            List<AudioItem> tracks) {
        synchronized (Playlist.class) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.creationTime = creationTime;
            this.settings = settings;
            this.tracks = tracks;
            // order is still null here, so this builds the identity order for the saved mode:
            // three tracks give [0, 1, 2].
            setShuffleMode(getShuffleMode());
            if (getShuffleMode() == ShuffleMode.SHUFFLE) {
                // A shuffled playlist gets a new order on each build, because order itself is not
                // part of toJson.
                shuffle();
            }
        }
    }

    static void sync() {
        synchronized (Playlist.class) {
            // Makes playlists built on another thread fully visible to the caller.
        }
    }

    JSONObject toJson() throws JSONException {
        JSONArray items = new JSONArray();
        for (AudioItem item : tracks) {
            items.put(item.toJson());
        }
        return new JSONObject().put("id", id).put("name", name).put("version", version)
                .put("creationTime", creationTime).put("settings", settings).put("tracks", items)
                .put("currentIndex", currentIndex).put("playerState", playerState.name());
    }

    static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Audio26446_track_files).length > 0;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getFolder() {
        return settings.optString("path");
    }

    int getVersion() {
        return version;
    }

    long getCreationTime() {
        return creationTime;
    }

    JSONObject getSettings() {
        return settings;
    }

    List<AudioItem> getTracks() {
        return tracks;
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return currentIndex == index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOfItem(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (AudioItem.isSame(tracks.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    // Moves to the next track in play order; at the end it wraps only when repeating all tracks.
    boolean next(AdvanceReason reason) {
        // With ONE_TRACK repeat, a finished track plays again, with the index unchanged and true
        // returned; a MANUAL skip still moves on.
        if (reason == AdvanceReason.TRACK_COMPLETED && getRepeatMode() == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        // With order [2, 0, 1] and current 0, the position is 2 and the next index is 1; from
        // current 1 the position is 3, which wraps to 2 only under ALL_TRACKS. A current index of
        // -1 is not found, so the position is 0 and the first track in play order is chosen.
        int position = Arrays.asList(order).indexOf(currentIndex) + 1;
        if (position >= order.length) {
            if (getRepeatMode() != RepeatMode.ALL_TRACKS || order.length == 0) {
                return false;
            }
            position = 0;
        }
        currentIndex = order[position];
        return true;
    }

    boolean previous() {
        // A current index of -1 gives position -2, which wraps to the last track only under
        // ALL_TRACKS; otherwise the method returns false.
        int position = Arrays.asList(order).indexOf(currentIndex) - 1;
        if (position < 0) {
            if (getRepeatMode() != RepeatMode.ALL_TRACKS || order.length == 0) {
                return false;
            }
            position = order.length - 1;
        }
        currentIndex = order[position];
        return true;
    }

    ShuffleMode getShuffleMode() {
        // A missing key reads as SEQUENTIAL, and an unknown name makes valueOf throw
        // IllegalArgumentException.
        return ShuffleMode.valueOf(settings.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
    }

    // The same mode keeps the order: the service's playlist may be this one, already shuffled.
    void setShuffleMode(ShuffleMode mode) {
        // The comparison still sees the old mode, because the setting is written afterwards. A
        // change to either mode resets order to sequential; shuffle() is a separate call.
        if (order == null || mode != getShuffleMode()) {
            order = new Integer[tracks.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
        }
        putSetting("shuffleMode", mode.name());
    }

    void shuffle() {
        // The list is backed by the array, so shuffling it reorders order itself.
        Collections.shuffle(Arrays.asList(order));
    }

    boolean hasSameOrder(Playlist other) {
        // Compared element by element, so two playlists with the same shuffled order match.
        return Arrays.equals(order, other.order);
    }

    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(settings.optString("repeatMode", RepeatMode.OFF.name()));
    }

    void setRepeatMode(RepeatMode mode) {
        putSetting("repeatMode", mode.name());
    }

    private void putSetting(String key, String value) {
        try {
            // A JSONException is turned into an unchecked exception, so the mode setters need no
            // throws clause.
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlaybackState state) {
        playerState = state;
    }

    boolean isSamePlaylist(Playlist other) {
        // Matches on id alone; isSameAs also compares the tracks in order.
        return other != null && id.equals(other.id);
    }

    boolean isSameAs(Playlist other) {
        if (!isSamePlaylist(other) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!AudioItem.isSame(tracks.get(i), other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    boolean matches(Playlist other) {
        // Reference identity, unlike the id-based isSamePlaylist.
        return this == other;
    }
}
