/*
 * A mutable holder: the constructor stores its arguments as given, and every field stays public
 * and writable. idRequirement may be null; ByteString is immutable, so value is shared rather than
 * copied.
 */
package keyparsing;

import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;

// A serialized key as stored: type URL, proto bytes, output prefix type and id requirement.
public final class ParsedEntry {
    public String typeUrl;
    public ByteString value;
    public OutputPrefixType outputPrefixType;
    public Integer idRequirement;

    public ParsedEntry(String typeUrl, ByteString value, OutputPrefixType outputPrefixType, Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }
}
