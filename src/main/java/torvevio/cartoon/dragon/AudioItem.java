/*
 * Immutable description of one playable track (title, track, album, artist, URI, description and
 * type) that can round-trip through JSON and through a Parcel. The JSON constructor needs every
 * key, so a missing field throws JSONException. The parcel form is a seven-string array whose
 * order must match CREATOR. The type helpers split items into bundled assets, downloadable URLs
 * and everything that is not an asset.
 */
package torvevio.cartoon.dragon;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioItem implements Parcelable {
    private final String title;
    private final String track;
    private final String album;
    private final String artist;
    private final String uri;
    private final String description;
    private final AudioItemType type;

    public AudioItem(String title, String track, String album, String artist, String uri, String description,
            AudioItemType type) {
        this.title = title;
        this.track = track;
        this.album = album;
        this.artist = artist;
        this.uri = uri;
        this.description = description;
        this.type = type;
    }

    AudioItem(JSONObject json) throws JSONException {
        // getString throws if any key is absent, and valueOf throws IllegalArgumentException for
        // an unknown type name.
        this(json.getString("title"), json.getString("track"), json.getString("album"), json.getString("artist"),
                json.getString("uri"), json.getString("description"), AudioItemType.valueOf(json.getString("type")));
    }

    JSONObject toJson() throws JSONException {
        // JSONObject.put removes a key whose value is null, so a null field makes the JSON
        // constructor fail when the object is read back.
        return new JSONObject().put("title", title).put("track", track).put("album", album).put("artist", artist)
                .put("uri", uri).put("description", description).put("type", type.name());
    }

    public String getTitle() {
        return title;
    }

    public String getTrack() {
        return track;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Returns the description; there is no separate subtitle field.
     */
    public String getSubtitle() {
        return description;
    }

    public AudioItemType getType() {
        return type;
    }

    /**
     * LIVE_STREAM counts as a URL here, while only URL counts as downloadable.
     */
    public boolean isUrl() {
        return type != AudioItemType.ASSET;
    }

    public boolean isAsset() {
        return type == AudioItemType.ASSET;
    }

    public boolean isDownloadable() {
        return type == AudioItemType.URL;
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        // Two nulls match; a null and a non-null item do not.
        if (a == null || b == null) {
            return a == b;
        }
        // Only the URI and title are compared; track, album, artist, description and type are
        // ignored.
        return a.uri.equals(b.uri) && a.title.equals(b.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads back indexes 0 to 6 in exactly this order, with the type stored as its
        // name.
        dest.writeStringArray(new String[]{title, track, album, artist, uri, description, type.name()});
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            return new AudioItem(s[0], s[1], s[2], s[3], s[4], s[5], AudioItemType.valueOf(s[6]));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
