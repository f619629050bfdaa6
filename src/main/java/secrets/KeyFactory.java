package secrets;

// Holds secret key bytes.
public final class KeyFactory {
    public final byte[] bytes;

    public KeyFactory(byte[] bytes, int kind) {
        this.bytes = bytes;
    }
}
