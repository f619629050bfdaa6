package bytes;

public final class ByteSerializer {
    public static byte[] copyOf(byte[] source) {
        return source.clone();
    }
}
