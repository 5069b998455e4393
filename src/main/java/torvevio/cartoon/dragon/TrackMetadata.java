/*
 * Immutable set of track tag values, all held as strings. Instances come from TrackMetadataBuilder
 * or from the shared empty() instance, whose six fields are all empty strings.
 */
package torvevio.cartoon.dragon;

final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadata("", "", "", "", "", "");
    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * No null checks are made, so any field the builder never set arrives here as null.
     */
    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
