/*
 * Once a track's metadata arrives, closes the wait dialog, copies the metadata into the activity's
 * track info fields and shows the info dialog. The scroll position is reset to the top, and the
 * pending load is cleared.
 */
package torvevio.cartoon.dragon;

import android.text.TextUtils;

final class TrackLoadCallback implements MetadataListener {
    final Audio26446 audio;
    final AudioItem item;

    TrackLoadCallback(Audio26446 audio26446, AudioItem audioItem) {
        audio = audio26446;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        audio.removeDialog(Audio26446.WAIT_DIALOG);
        audio.pendingTrackItem = null;
        // A null or empty metadata title falls back to the item's own title.
        audio.trackInfoTitle = TextUtils.isEmpty(metadata.getTitle()) ? item.getTitle() : metadata.getTitle();
        audio.trackInfoArtist = metadata.getArtist();
        audio.trackInfoAlbum = metadata.getAlbum();
        audio.trackInfoYear = metadata.getYear();
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getSubtitle();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoLoadTask = null;
        audio.showDialog(Audio26446.INFO_DIALOG);
    }
}
