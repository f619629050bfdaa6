/*
 * Converts the stored hash and prefix enums for HMAC keys. Example: SHA384 maps by name to
 * HmacParameters.HashType.SHA384, so renaming a constant on either side breaks the match.
 */
package mac;

import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.OutputPrefixType;

public final class HashTypeMapper {
    // The names match; UNKNOWN_HASH has no counterpart and throws IllegalArgumentException.
    public static HmacParameters.HashType toHashType(HashType hash) {
        return HmacParameters.HashType.valueOf(hash.name());
    }

    public static KeyVariant toVariant(OutputPrefixType type) {
        return AesCmacVariants.fromOutputPrefix(type);
    }
}
