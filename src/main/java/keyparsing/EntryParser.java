/*
 * Turns one stored entry into a parsed key, or throws GeneralSecurityException.
 */
package keyparsing;

import java.security.GeneralSecurityException;

public interface EntryParser {
    keysets.ParsedKey parseKey(ParsedEntry e) throws GeneralSecurityException;
}
