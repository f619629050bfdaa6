/*
 * Stores the passed array itself; the kind argument is not kept.
 */
package secrets;

// Holds secret key bytes.
public final class SecretKeyBytes {
    public final byte[] bytes;

    public SecretKeyBytes(byte[] bytes, int kind) {
        this.bytes = bytes;
    }
}
