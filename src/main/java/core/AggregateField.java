/*
 * Base for the aggregations an AggregateQuery runs: each subclass computes one value from the
 * documents Query.get has already filtered, sorted and limited. The shared numbers helper reads
 * the field through Query.value, so it looks inside each document's data map.
 */
package core;

import java.util.List;
import java.util.Map;

// One aggregation over a query's documents: the field it reads (none for a count) and its alias.
public abstract class AggregateField {
    public final FieldPath field;
    public final String alias;

    protected AggregateField(FieldPath field, String alias) {
        this.field = field;
        this.alias = alias;
    }

    /**
     * Receives the {path, data} document maps; each subclass picks its result type and what an
     * empty list gives.
     */
    public abstract Object compute(List<Map<String, Object>> documents);

    // The field's numbers; documents where it is missing or not a number are left out.
    protected List<Number> numbers(List<Map<String, Object>> documents) {
        // Example: field values 2, "x", missing and 3.5 give [2, 3.5].
        return documents.stream().map(document -> Query.value(document, field))
                .filter(value -> value instanceof Number).map(value -> (Number) value).toList();
    }
}
