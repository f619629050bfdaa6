/*
 * Maps a stored output prefix type to the variant a MAC key uses; HashTypeMapper reuses it for
 * HMAC keys.
 */
package mac;

import com.google.crypto.tink.proto.OutputPrefixType;

public final class AesCmacVariants {
    // RAW keys have no prefix; an unknown prefix type is refused.
    public static KeyVariant fromOutputPrefix(OutputPrefixType type) {
        // A null type throws NullPointerException from the switch before any case is tried.
        switch (type) {
            case TINK: return KeyVariant.TINK;
            case CRUNCHY: return KeyVariant.CRUNCHY;
            case LEGACY: return KeyVariant.LEGACY;
            case RAW: return KeyVariant.NO_PREFIX;
            default: throw new IllegalArgumentException("Unable to parse OutputPrefixType: " + type);
        }
    }
}
