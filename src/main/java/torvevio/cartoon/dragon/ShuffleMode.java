/*
 * Playback order choices: tracks in sequence or shuffled.
 */
package torvevio.cartoon.dragon;

public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
