/*
 * Gathers AES-CMAC settings in public fields, then build turns them into immutable
 * AesCmacParameters.
 */
package builders;

// Builds AES-CMAC parameters.
public final class AesCmacParametersBuilder {
    public Integer keySize, tagSize;
    public mac.KeyVariant variant;

    public AesCmacParametersBuilder(int kind, boolean flag) {
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    /**
     * keySize and tagSize must be set first, because unboxing a null Integer throws
     * NullPointerException; variant may stay null.
     */
    public mac.AesCmacParameters build() {
        return new mac.AesCmacParameters(keySize, tagSize, variant);
    }
}
