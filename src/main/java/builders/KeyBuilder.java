/*
 * Holds a key's parts in public fields; each build method casts parameters to its own MAC
 * parameter type and wraps the three parts in a ParsedKey.
 */
package builders;

// Builds a parsed AES-CMAC or HMAC key from its parameters, key bytes and id requirement.
public final class KeyBuilder {
    public Object parameters;
    public secrets.SecretKeyBytes key;
    public Integer idRequirement;

    public KeyBuilder(int kind, boolean flag) {
    }

    /**
     * Throws ClassCastException when parameters holds HmacParameters; a null parameters passes the
     * cast, and key and idRequirement go in unchanged.
     */
    public keysets.ParsedKey buildAesCmacKey() {
        return new keysets.ParsedKey((mac.AesCmacParameters) parameters, key, idRequirement);
    }

    public keysets.ParsedKey buildHmacKey() {
        return new keysets.ParsedKey((mac.HmacParameters) parameters, key, idRequirement);
    }
}
