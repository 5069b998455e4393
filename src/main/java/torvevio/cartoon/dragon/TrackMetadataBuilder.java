/*
 * Fluent builder for TrackMetadata: each setter stores one field and returns the builder for
 * chaining, and build() passes the six values to the constructor.
 */
package torvevio.cartoon.dragon;

final class TrackMetadataBuilder {
    /**
     * All six fields start null, so a field never set is null in the built TrackMetadata, unlike
     * the empty strings in TrackMetadata.empty().
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackMetadataBuilder setTitle(String value) {
        title = value;
        return this;
    }

    TrackMetadataBuilder setArtist(String value) {
        artist = value;
        return this;
    }

    TrackMetadataBuilder setAlbum(String value) {
        album = value;
        return this;
    }

    TrackMetadataBuilder setYear(String value) {
        year = value;
        return this;
    }

    TrackMetadataBuilder setDuration(String value) {
        duration = value;
        return this;
    }

    TrackMetadataBuilder setGenre(String value) {
        genre = value;
        return this;
    }

    /**
     * Each call creates a new instance from the current values, so later setter calls never change
     * metadata already built.
     */
    TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
