/*
 * Returns STREAM for any context; no preference is read.
 */
package torvevio.cartoon.dragon;

import android.content.Context;

final class PodcastPreferences {
    static StreamType getStreamType(Context context) {
        return StreamType.STREAM;
    }
}
