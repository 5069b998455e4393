/*
 * Lifecycle of a playlist load or expansion; PlaylistCache and PlaylistExpander check for
 * CANCELLED to stop early.
 */
package torvevio.cartoon.dragon;

enum CacheState {
    PENDING, RUNNING, DONE, ERROR, CANCELLED
}
