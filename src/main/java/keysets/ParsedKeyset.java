package keysets;

// A parsed key: its parameters, its key bytes and its id requirement (null when none).
public final class ParsedKeyset {
    public final Object parameters;
    public final secrets.KeyFactory key;
    public final Integer idRequirement;

    public ParsedKeyset(Object parameters, secrets.KeyFactory key, Integer idRequirement) {
        this.parameters = parameters;
        this.key = key;
        this.idRequirement = idRequirement;
    }
}
