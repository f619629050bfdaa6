/*
 * The wire form of one aggregation is a two-element list of the type's ordinal and the field.
 */
package messages;

import java.util.Arrays;
import java.util.List;

// One aggregation an aggregate query asks for; field is unused by a count.
public final class AggregateSpec {
    public enum Type { COUNT, SUM, AVERAGE }

    public final Type type;
    public final String field;

    public AggregateSpec(Type type, String field) {
        this.type = type;
        this.field = field;
    }

    public List<Object> toList() {
        return Arrays.asList(type.ordinal(), field);
    }

    public static AggregateSpec fromList(List<Object> list) {
        // Accepts any Number for the ordinal, since decoded integers may arrive as Integer or
        // Long; an ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException, and reordering
        // Type changes what existing ordinals mean.
        return new AggregateSpec(Type.values()[((Number) list.get(0)).intValue()], (String) list.get(1));
    }
}
