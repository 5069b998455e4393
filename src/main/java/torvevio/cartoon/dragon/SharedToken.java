package torvevio.cartoon.dragon;

public final class SharedToken {
    private SharedToken() {
    }

    SharedToken(byte b) {
        this();
    }
}
