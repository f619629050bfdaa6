/*
 * Copies a byte array so that later writes to either array stay separate; a null source throws
 * NullPointerException.
 */
package bytes;

public final class ByteArrays {
    public static byte[] copyOf(byte[] source) {
        return source.clone();
    }
}
