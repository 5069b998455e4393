/*
 * Reads tag metadata from an asset file on a background thread and hands the result to a
 * MetadataListener on completion. doInBackground delegates to extractMetadata, which fills a
 * TrackMetadata through read and always releases the retriever. Cancelling the task nulls the
 * listener, so no result is delivered afterwards.
 */
package torvevio.cartoon.dragon;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;

public final class MetadataLoaderTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements MetadataTaskListener {
    private MetadataListener listener;

    public MetadataLoaderTask(MetadataListener metadataListener) {
        listener = metadataListener;
    }

    private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
        // Only the first descriptor is used. A null first argument skips the retriever and yields
        // TrackMetadata.empty().
        if (params[0] != null) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor file = params[0];
                // Offset and length restrict reading to the asset's slice of the packed file, not
                // the whole file.
                metadataRetriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                return read(metadataRetriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs after the return value is computed too, so the retriever is released on
                // success and on failure.
                release(metadataRetriever);
            }
        }
        // Reached after a caught exception, so callers get an empty result rather than null.
        return TrackMetadata.empty();
    }

    static TrackMetadata read(MediaMetadataRetriever metadataRetriever) {
        // Each field may be null when the file lacks that tag. Artist falls back to album artist
        // only when the artist tag is absent.
        return new TrackMetadataBuilder()
                .setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }

    // release() throws IOException since API 29.
    static void release(MediaMetadataRetriever metadataRetriever) {
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onPostExecute(TrackMetadata track) {
        // A result that arrives after cancellation is discarded.
        if (!isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(track);
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener guards against delivery even if another callback fires later.
        listener = null;
    }
}
