/*
 * Builds a Playlist from an id, a name, a version, a creation time, settings and tracks. The
 * tracks are either copied in or created from parallel string arrays. A volatile state lets
 * another thread cancel: addTracks stops at the next item, and build then returns null. A
 * successful build sets DONE.
 */
package torvevio.cartoon.dragon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class PlaylistExpander {
    private final String id;
    private final String name;
    private int version;
    private long creationTime;
    private JSONObject settings;
    private List<AudioItem> tracks = new ArrayList<AudioItem>();
    private volatile CacheState state = CacheState.PENDING;

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistExpander setTracks(List<AudioItem> tracks) {
        // Copies the list, so the caller's later changes do not reach the playlist.
        this.tracks = new ArrayList<AudioItem>(tracks);
        return this;
    }

    /**
     * Overloads are chosen by argument type: an int sets the version and a long sets the creation
     * time, so with(5) and with(5L) differ.
     */
    PlaylistExpander with(int version) {
        this.version = version;
        return this;
    }

    PlaylistExpander with(long creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    PlaylistExpander with(JSONObject settings) {
        this.settings = settings;
        return this;
    }

    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // Arrays are read by index up to files.length, so titles, descriptions and trackTypes must
        // be at least that long. track, album and artist stay empty.
        state = CacheState.RUNNING;
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            // Type strings go through parse, so " url " becomes URL; an unknown name throws
            // IllegalArgumentException.
            tracks.add(new AudioItem(titles[i], "", "", "", files[i], descriptions[i],
                    AudioItemType.parse(trackTypes[i])));
        }
        return this;
    }

    Playlist build() {
        if (isCancelled()) {
            return null;
        }
        Playlist playlist = new Playlist(id, name, version, creationTime, settings, tracks);
        // DONE is set only after the Playlist exists. A build without addTracks goes straight from
        // PENDING to DONE.
        state = CacheState.DONE;
        return playlist;
    }

    void cancel() {
        state = CacheState.CANCELLED;
    }

    boolean isCancelled() {
        return state == CacheState.CANCELLED;
    }

    boolean isPending() {
        return state == CacheState.PENDING;
    }

    boolean isRunning() {
        return state == CacheState.RUNNING;
    }
}
