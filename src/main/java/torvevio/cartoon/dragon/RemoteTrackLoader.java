/*
 * Background task that reads track metadata from a remote URL with MediaMetadataRetriever and
 * hands it to a MetadataListener on the UI thread unless the task was cancelled. Any
 * RuntimeException from setDataSource or from reading gives TrackMetadata.empty().
 */
package torvevio.cartoon.dragon;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.util.HashMap;

final class RemoteTrackLoader extends AsyncTask<String, Void, TrackMetadata> implements MetadataTaskListener {
    private final MetadataListener listener;

    RemoteTrackLoader(MetadataListener metadataListener) {
        listener = metadataListener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... params) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            // The overload with a header map is the one that accepts network URLs; the map passed
            // here is empty.
            metadataRetriever.setDataSource(params[0], new HashMap<String, String>());
            return MetadataLoaderTask.read(metadataRetriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs after a successful return as well, so the retriever is released in every case.
            MetadataLoaderTask.release(metadataRetriever);
        }
        return TrackMetadata.empty();
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled()) {
            listener.onMetadataLoaded(metadata);
        }
    }
}
