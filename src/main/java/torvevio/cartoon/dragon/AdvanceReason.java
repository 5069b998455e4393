/*
 * Two values naming what moved playback on: a manual step or a completed track.
 */
package torvevio.cartoon.dragon;

public enum AdvanceReason {
    MANUAL, TRACK_COMPLETED
}
