/*
 * Fluent builder that records a playlist's path, type, shuffle and repeat modes and activity name,
 * and produces a Playlist with no tracks. build stores these settings as JSON. It uses the path as
 * the id and the activity name as the name, with version 1 and the current time.
 */
package torvevio.cartoon.dragon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class PlaylistBuilder {
    private Context context;
    private String path;
    private PlaylistType type;
    private ShuffleMode shuffleMode;
    private RepeatMode repeatMode;
    private String activityName;

    PlaylistBuilder(Context context) {
        this.context = context;
    }

    PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    PlaylistBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    PlaylistBuilder setType(PlaylistType type) {
        this.type = type;
        return this;
    }

    PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    Playlist build() {
        try {
            // type, shuffleMode and repeatMode must all be set first: name() on a null one throws
            // NullPointerException, which the catch below does not handle. A null path or
            // activityName is left out of the JSON.
            JSONObject settings = new JSONObject().put("path", path).put("type", type.name())
                    .put("shuffleMode", shuffleMode.name()).put("repeatMode", repeatMode.name())
                    .put("activityName", activityName);
            // Starts with an empty track list.
            return new Playlist(path, activityName, 1, System.currentTimeMillis(), settings,
                    new ArrayList<AudioItem>());
        } catch (JSONException e) {
            // Callers get null rather than an exception if the JSON cannot be built.
            return null;
        }
    }
}
