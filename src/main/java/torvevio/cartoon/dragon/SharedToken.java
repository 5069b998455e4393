package torvevio.cartoon.dragon;

/**
 * Empty marker type whose constructor is visible only inside this package.
 */
public final class SharedToken {
    SharedToken() {
    }
}
