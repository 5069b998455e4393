package torvevio.cartoon.dragon;

/**
 * Keeps one HolderToken, created once when this class is first initialized.
 */
final class HolderTokenInstance {
    public static final HolderToken TOKEN = new HolderToken();
}
