/*
 * Immutable AES-CMAC settings; the key and tag sizes are stored exactly as passed.
 */
package mac;

public final class AesCmacParameters {
    public final int keySize, tagSize;
    public final KeyVariant variant;

    public AesCmacParameters(int keySize, int tagSize, KeyVariant variant) {
        this.keySize = keySize;
        this.tagSize = tagSize;
        this.variant = variant;
    }
}
