/*
 * Immutable HMAC settings (sizes, hash type and prefix variant) stored as given; HashTypeMapper
 * fills hashType by matching constant names against HashType.
 */
package mac;

public final class HmacParameters {
    public enum HashType { SHA1, SHA224, SHA256, SHA384, SHA512 }

    public final int keySize, tagSize;
    public final HashType hashType;
    public final KeyVariant variant;

    public HmacParameters(int keySize, int tagSize, HashType hashType, KeyVariant variant) {
        this.keySize = keySize;
        this.tagSize = tagSize;
        this.hashType = hashType;
        this.variant = variant;
    }
}
