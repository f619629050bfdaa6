/*
 * Carries the read source as a one-element list; toList and fromList are inverses, and fromList
 * throws on an empty list.
 */
package messages;

import java.util.Arrays;
import java.util.List;

// Where a read goes: "server", "cache", or anything else for the default (the server while online).
public final class ChannelOptions {
    public final String source;

    public ChannelOptions(String source) {
        this.source = source;
    }

    /**
     * Arrays.asList gives a fixed-size list.
     */
    public List<Object> toList() {
        return Arrays.asList(source);
    }

    public static ChannelOptions fromList(List<Object> list) {
        return new ChannelOptions((String) list.get(0));
    }
}
