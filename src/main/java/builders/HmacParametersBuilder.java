/*
 * Collects HMAC settings in public fields and turns them into HmacParameters on build.
 */
package builders;

// Builds HMAC parameters.
public final class HmacParametersBuilder {
    public Integer keySize, tagSize;
    public mac.HmacParameters.HashType hashType;
    public mac.KeyVariant variant;

    public HmacParametersBuilder(int kind, boolean flag) {
    }

    /**
     * Unboxes keySize and tagSize, so both must be set; hashType and variant pass through as they
     * are, null included.
     */
    public mac.HmacParameters build() {
        return new mac.HmacParameters(keySize, tagSize, hashType, variant);
    }
}
