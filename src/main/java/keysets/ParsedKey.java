/*
 * Immutable references to its parts; the key bytes object is shared with the caller, not copied.
 * KeyBuilder builds it for both AES-CMAC and HMAC parameters.
 */
package keysets;

// A parsed key: its parameters, its key bytes and its id requirement (null when none).
public final class ParsedKey {
    public final Object parameters;
    public final secrets.SecretKeyBytes key;
    public final Integer idRequirement;

    public ParsedKey(Object parameters, secrets.SecretKeyBytes key, Integer idRequirement) {
        this.parameters = parameters;
        this.key = key;
        this.idRequirement = idRequirement;
    }
}
