/*
 * AES_CMAC_DEFAULT and HMAC_DEFAULT are aliases of NO_PREFIX, not extra constants, so values() has
 * four entries.
 */
package mac;

// How a MAC tag is prefixed.
public enum KeyVariant {
    TINK, CRUNCHY, LEGACY, NO_PREFIX;

    public static final KeyVariant AES_CMAC_DEFAULT = NO_PREFIX, HMAC_DEFAULT = NO_PREFIX;
}
