/*
 * Playlist kinds; AUTOMATIC is the only one and is stored by name in the builder's settings JSON.
 */
package torvevio.cartoon.dragon;

public enum PlaylistType {
    AUTOMATIC
}
