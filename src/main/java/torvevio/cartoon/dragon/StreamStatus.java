/*
 * Immutable snapshot of a stream's listener counts, status code, bitrate and current song title,
 * read through getters. empty() returns one shared instance, so callers can use it instead of null
 * when no status is known.
 */
package torvevio.cartoon.dragon;

final class StreamStatus {
    /**
     * Zeros and an empty title rather than null, so getters on this instance never return null.
     */
    private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    /**
     * Stored as given: the constructor does no null check, so only EMPTY guarantees a non-null
     * title.
     */
    private final String songTitle;

    StreamStatus(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamStatus empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
