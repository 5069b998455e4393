package torvevio.cartoon.dragon;

/**
 * Keeps the single SharedToken, created once at class initialization.
 */
final class SharedTokenInstance {
    public static final SharedToken TOKEN = new SharedToken();
}
