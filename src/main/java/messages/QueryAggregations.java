/*
 * Holds the source an aggregate query reads from. ChannelTask passes it to the query's get, and
 * the binary codec moves it as a one-element list.
 */
package messages;

import java.util.Arrays;
import java.util.List;

// Where an aggregate query runs; the same sources as ChannelOptions.
public final class QueryAggregations {
    public final String source;

    public QueryAggregations(String source) {
        this.source = source;
    }

    public List<Object> toList() {
        return Arrays.asList(source);
    }

    public static QueryAggregations fromList(List<Object> list) {
        return new QueryAggregations((String) list.get(0));
    }
}
