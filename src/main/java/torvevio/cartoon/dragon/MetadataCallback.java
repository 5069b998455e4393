/*
 * Receives a StreamStatus from AsyncLoader on the UI thread unless the task was cancelled.
 */
package torvevio.cartoon.dragon;

interface MetadataCallback {
    void onMetadataReceived(StreamStatus status);
}
