/*
 * Three track sources. parse ignores case and surrounding spaces, so " live_stream " gives
 * LIVE_STREAM.
 */
package torvevio.cartoon.dragon;

public enum AudioItemType {
    ASSET, URL, LIVE_STREAM;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    static AudioItemType parse(String name) {
        return valueOf(name.trim().toUpperCase(java.util.Locale.US));
    }
}
