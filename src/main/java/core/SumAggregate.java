/*
 * Sums the field's numeric values.
 */
package core;

import java.util.List;
import java.util.Map;

// A Long while every number is an integer, else a Double.
public final class SumAggregate extends AggregateField {
    public SumAggregate(FieldPath field, String alias) {
        super(field, alias);
    }

    @Override
    public Object compute(List<Map<String, Object>> documents) {
        List<Number> numbers = numbers(documents);
        // Example: Integer 2 and Long 3 give Long 5, and adding 0.5 gives Double 5.5; with no
        // numbers the check passes and the result is Long 0, while Short or Byte values force a
        // Double.
        if (numbers.stream().allMatch(n -> n instanceof Long || n instanceof Integer)) return numbers.stream().mapToLong(Number::longValue).sum();
        return numbers.stream().mapToDouble(Number::doubleValue).sum();
    }
}
