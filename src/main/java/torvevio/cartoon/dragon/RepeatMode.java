/*
 * Repeat setting: off, the current track, or all tracks.
 */
package torvevio.cartoon.dragon;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
