/*
 * Carries the app name that picks the Firestore instance for a request, and converts it to and
 * from the one-element list the binary codec writes.
 */
package messages;

import java.util.Arrays;
import java.util.List;

// Names the Firebase app whose Firestore instance a request uses.
public final class ChannelRequestHandle {
    public final String appName;

    public ChannelRequestHandle(String appName) {
        this.appName = appName;
    }

    public List<Object> toList() {
        return Arrays.asList(appName);
    }

    public static ChannelRequestHandle fromList(List<Object> list) {
        return new ChannelRequestHandle((String) list.get(0));
    }
}
