/*
 * Loads or writes one saved playlist as UTF-8 JSON with a timestamp and a playlist key. load reads
 * an app-private file in 4096-char chunks, moving state from PENDING to RUNNING and then to DONE
 * or ERROR. write serializes the wrapped Playlist with the current time. state is volatile, so a
 * CANCELLED set on another thread is seen between chunks.
 */
package torvevio.cartoon.dragon;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

final class PlaylistCache {
    volatile CacheState state = CacheState.PENDING;
    long timestamp;
    JSONObject json;
    private Playlist playlist;

    PlaylistCache() {
    }

    PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    void load(Context c, String filename) throws IOException {
        // openFileInput throws before the try block when the file is missing, which leaves state
        // at PENDING.
        Reader in = new InputStreamReader(c.openFileInput(filename), "UTF-8");
        try {
            state = CacheState.RUNNING;
            StringBuilder text = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                // A cancel returns early, leaving state CANCELLED and json unchanged.
                if (isCancelled()) {
                    return;
                }
                text.append(buf, 0, n);
            }
            JSONObject root = new JSONObject(text.toString());
            // Both keys are required; a missing one throws JSONException and sets ERROR.
            timestamp = root.getLong("timestamp");
            json = root.getJSONObject("playlist");
            state = CacheState.DONE;
        } catch (JSONException e) {
            // Malformed JSON is recorded in state rather than thrown; IOExceptions still reach the
            // caller.
            state = CacheState.ERROR;
        } finally {
            in.close();
        }
    }

    void write(DataOutputStream dos) throws IOException {
        try {
            // Needs the constructor that takes a playlist; with the no-argument constructor,
            // playlist is null.
            JSONObject root = new JSONObject().put("timestamp", System.currentTimeMillis())
                    .put("playlist", playlist.toJson());
            dos.write(root.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Wrapped so callers handle a single IOException type.
            throw new IOException(e);
        }
    }

    boolean isCancelled() {
        return state == CacheState.CANCELLED;
    }
}
