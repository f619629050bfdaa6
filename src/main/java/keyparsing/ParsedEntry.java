package keyparsing;

// A serialized key as stored: type URL, proto bytes (ByteString), output prefix type and id requirement.
public final class ParsedEntry {
    public Object typeUrl;
    public Object value;
    public Object outputPrefixType;
    public Object idRequirement;

    public ParsedEntry(Object typeUrl, Object value, Object outputPrefixType, Object idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }
}
