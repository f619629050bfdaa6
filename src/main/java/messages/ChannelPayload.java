/*
 * Carries one request string through the channel as a single-element list, written by toList and
 * read back by fromList; any string passes through unchanged.
 */
package messages;

import java.util.Arrays;
import java.util.List;

// A persistent cache index request: "enableIndexAutoCreation", "disableIndexAutoCreation" or "deleteAllIndexes".
public final class ChannelPayload {
    public final String request;

    public ChannelPayload(String request) {
        this.request = request;
    }

    public List<Object> toList() {
        return Arrays.asList(request);
    }

    public static ChannelPayload fromList(List<Object> list) {
        return new ChannelPayload((String) list.get(0));
    }
}
