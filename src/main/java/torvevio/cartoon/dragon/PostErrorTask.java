/*
 * Runnable that completes a track load with empty metadata through the same TrackLoadCallback path
 * a real load uses, so it can be posted to a thread.
 */
package torvevio.cartoon.dragon;

final class PostErrorTask implements Runnable {
    private final Audio26446 audio;
    private final AudioItem item;

    PostErrorTask(Audio26446 audio26446, AudioItem audioItem) {
        audio = audio26446;
        item = audioItem;
    }

    @Override
    public final void run() {
        new TrackLoadCallback(audio, item).onMetadataLoaded(TrackMetadata.empty());
    }
}
