/*
 * An ordered list of aggregations; its order fixes the order of AggregateQuery.get's results.
 */
package core;

import java.util.ArrayList;

public final class AggregationList extends ArrayList<AggregateField> {
    public AggregationList(int initialCapacity) {
        super(initialCapacity);
    }
}
