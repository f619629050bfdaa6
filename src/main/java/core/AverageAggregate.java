/*
 * Averages the field's numeric values as doubles.
 */
package core;

import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;

// A Double, or null when no document has a number in the field.
public final class AverageAggregate extends AggregateField {
    public AverageAggregate(FieldPath field, String alias) {
        super(field, alias);
    }

    @Override
    public Object compute(List<Map<String, Object>> documents) {
        // Example: values 1, 2 and "x" give (1 + 2) / 2 = 1.5, because the string is dropped
        // before averaging; with no numbers the OptionalDouble is empty.
        OptionalDouble average = numbers(documents).stream().mapToDouble(Number::doubleValue).average();
        return average.isPresent() ? average.getAsDouble() : null;
    }
}
