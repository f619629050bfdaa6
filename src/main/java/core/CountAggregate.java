/*
 * Counts every returned document as a Long; the field is never read, so documents without it still
 * count.
 */
package core;

import java.util.List;
import java.util.Map;

public final class CountAggregate extends AggregateField {
    public CountAggregate(FieldPath field, String alias) {
        super(field, alias);
    }

    @Override
    public Object compute(List<Map<String, Object>> documents) {
        return (long) documents.size();
    }
}
