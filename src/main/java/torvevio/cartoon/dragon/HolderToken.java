/*
 * Empty marker type whose package-private constructor keeps creation inside this package.
 */
package torvevio.cartoon.dragon;

public final class HolderToken {
    HolderToken() {
    }
}
