/*
 * Receives TrackMetadata from RemoteTrackLoader after a load unless the task was cancelled.
 */
package torvevio.cartoon.dragon;

interface MetadataListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
