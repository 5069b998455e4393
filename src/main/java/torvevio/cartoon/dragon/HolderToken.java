package torvevio.cartoon.dragon;

public final class HolderToken {
    private HolderToken() {
    }

    HolderToken(byte b) {
        this();
    }
}
