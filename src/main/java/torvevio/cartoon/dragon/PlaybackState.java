/*
 * Player states. They are sent by name in STATE_CHANGED broadcasts and parsed with valueOf, so the
 * constant names are part of that contract.
 */
package torvevio.cartoon.dragon;

public enum PlaybackState {
    Stopped, Preparing, Playing, Paused
}
