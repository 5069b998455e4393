/*
 * Single-constant enum: STREAM is the only value a StreamType can hold.
 */
package torvevio.cartoon.dragon;

enum StreamType {
    STREAM
}
