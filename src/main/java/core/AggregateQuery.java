/*
 * Runs its query once and gives the same document list to every aggregation, returning their
 * results in the aggregations' list order.
 */
package core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AggregateQuery {
    private final Query query;
    private final AggregationList aggregations;

    public AggregateQuery(Query query, AggregationList aggregations) {
        this.query = query;
        this.aggregations = aggregations;
    }

    /**
     * Gives one result per aggregation, even when several share an alias; source is only passed on
     * to Query.get.
     */
    public List<Object> get(String source) {
        List<Map<String, Object>> documents = query.get(source);
        List<Object> values = new ArrayList<>();
        for (AggregateField aggregation : aggregations) values.add(aggregation.compute(documents));
        return values;
    }
}
