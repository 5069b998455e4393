/*
 * Fills the track-info fields of Audio26446 from a stream status for one AudioItem. It then swaps
 * the wait dialog for the info dialog. Without a status it shows only the item title; otherwise it
 * adds the song title and a block of listener statistics.
 */
package torvevio.cartoon.dragon;

final class MetadataUpdateCallback implements MetadataCallback {
    final Audio26446 audio;
    final AudioItem item;

    MetadataUpdateCallback(Audio26446 audio26446, AudioItem audioItem) {
        audio = audio26446;
        item = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamStatus status) {
        // The wait dialog and pending item are cleared first, so they do not linger whichever
        // branch runs.
        audio.removeDialog(Audio26446.WAIT_DIALOG);
        audio.pendingTrackItem = null;
        // Covers both a null status and the object returned by StreamStatus.empty(). The shoutcast
        // text becomes blank.
        if (status == null || status == StreamStatus.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // The song goes after a blank line, e.g. "Radio\n\nSong" where the separator is "\n".
            if (status.getSongTitle().length() > 0) {
                StringBuilder title = new StringBuilder();
                title.append(item.getTitle());
                title.append(lineSeparator);
                title.append(lineSeparator);
                title.append(status.getSongTitle());
                audio.trackInfoTitle = title.toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            StringBuilder shoutcastInfo = new StringBuilder();
            // Any nonzero status reads as online. The five lines are joined by separators, with
            // none after the last.
            shoutcastInfo.append(status.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline));
            shoutcastInfo.append(lineSeparator);
            shoutcastInfo.append(audio.getString(R.string.metadata_current_listeners, status.getCurrentListeners(), status.getUniqueListeners()));
            shoutcastInfo.append(lineSeparator);
            shoutcastInfo.append(audio.getString(R.string.metadata_peak_listeners, status.getPeakListeners()));
            shoutcastInfo.append(lineSeparator);
            shoutcastInfo.append(audio.getString(R.string.metadata_max_listeners, status.getMaxListeners()));
            shoutcastInfo.append(lineSeparator);
            shoutcastInfo.append(audio.getString(R.string.metadata_bitrate, status.getBitrate()));
            audio.trackInfoShoutcast = shoutcastInfo.toString();
        }
        // Artist, album and year are blanked for every stream result.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getSubtitle();
        // Scroll resets to the top, and the dialog is shown only after every field is set.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoLoadTask = null;
        audio.showDialog(Audio26446.INFO_DIALOG);
    }
}
