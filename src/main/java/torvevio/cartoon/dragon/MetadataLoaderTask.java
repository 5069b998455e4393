package torvevio.cartoon.dragon;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoaderTask extends AsyncTask implements MetadataTaskListener {
    private MetadataListener listener;

    public MetadataLoaderTask(MetadataListener metadataListener) {
        listener = metadataListener;
    }

    private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                AssetFileDescriptor file = params[0];
                metadataRetriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                return new TrackMetadataBuilder().setTitle(metadataRetriever.extractMetadata(7))
                        .setArtist(metadataRetriever.extractMetadata(2) != null ? metadataRetriever.extractMetadata(2)
                        : metadataRetriever.extractMetadata(13)).setAlbum(metadataRetriever.extractMetadata(1))
                        .setYear(metadataRetriever.extractMetadata(8)).setDuration(metadataRetriever.extractMetadata(9))
                        .setGenre(metadataRetriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                metadataRetriever.release();
            }
        }
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] x) {
        return extractMetadata((AssetFileDescriptor[]) x);
    }

    @Override
    protected final void onPostExecute(Object x) {
        TrackMetadata track = (TrackMetadata) x;
        if (!isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(track);
            }
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }
}
