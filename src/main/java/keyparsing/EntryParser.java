package keyparsing;

import java.security.GeneralSecurityException;

public interface EntryParser {
    keysets.ParsedKeyset parseKey(ParsedEntry e) throws GeneralSecurityException;
}
