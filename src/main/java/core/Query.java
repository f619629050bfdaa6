/*
 * Runs a query in memory over the documents that Firestore.scan yields for a path. where, orderBy
 * and limit collect the filters, the orders and the limit; get applies them. get builds one
 * comparator from the orders, keeps the documents that pass every filter and have every ordered
 * field, sorts them, then cuts the list to the limit. Comparing goes through a kind rank, so
 * values of mixed types filter and sort consistently.
 */
package core;

import firestore.Firestore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

// A query over a collection's documents (or those of every collection with that id): filters, then order, then limit.
// A missing or null field matches no filter and drops the document from an order on it.
public final class Query {
    private record Filter(FieldPath field, String op, Object value) {}

    private record Order(FieldPath field, boolean descending) {}

    private final Firestore firestore;
    private final String path;
    private final boolean group;
    private final List<Filter> filters = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    /**
     * Null means no limit; a later limit call replaces an earlier one.
     */
    private Long limit;

    public Query(Firestore firestore, String path, boolean group) {
        this.firestore = firestore;
        this.path = path;
        this.group = group;
    }

    public void where(FieldPath field, String op, Object value) {
        // Only the six comparison operators are accepted; anything else fails when where is
        // called, not later in get.
        if (!List.of("==", "!=", "<", "<=", ">", ">=").contains(op)) throw new IllegalArgumentException("Unsupported filter operator: " + op);
        filters.add(new Filter(field, op, value));
    }

    public void orderBy(FieldPath field, boolean descending) {
        orders.add(new Order(field, descending));
    }

    public void limit(long limit) {
        this.limit = limit;
    }

    // The matching documents as {path, data} maps.
    public List<Map<String, Object>> get(String source) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Starts as a comparator that ties everything, so with no orders the stable sort keeps
        // scan order; each order only breaks the ties left by the ones before it.
        Comparator<Map<String, Object>> byOrders = (a, b) -> 0;
        for (Order order : orders) {
            Comparator<Map<String, Object>> byField = Comparator.comparing(document -> value(document, order.field), Query::compare);
            byOrders = byOrders.thenComparing(order.descending ? byField.reversed() : byField);
        }
        for (Map<String, Object> document : firestore.scan(path, group, source)) {
            // A document missing any ordered field is dropped before sorting, so the comparators
            // never see null; every filter is evaluated even after one has failed.
            boolean keep = orders.stream().allMatch(order -> value(document, order.field) != null);
            for (Filter filter : filters) keep &= matches(value(document, filter.field), filter.op, filter.value);
            if (keep) found.add(document);
        }
        found.sort(byOrders);
        // Example: 5 matches with limit 3 keep the first 3, and with limit 10 keep all 5; the copy
        // detaches the result from the sorted list.
        return new ArrayList<>(found.subList(0, limit == null ? found.size() : (int) Math.min(limit, found.size())));
    }

    static Object value(Map<String, Object> document, FieldPath field) {
        // Reads through the document's data map; a document without one gives null for every
        // field.
        return field.valueIn((Map<String, Object>) document.get("data"));
    }

    // Values of different kinds (boolean, number, string, other) are only unequal.
    private static boolean matches(Object value, String op, Object expected) {
        if (value == null) return false;
        // Example: the value 5 against "5" has different ranks, so only != matches; a null
        // expected value likewise matches only !=.
        if (rank(value) != rank(expected)) return op.equals("!=");
        int c = compare(value, expected);
        return switch (op) {
            case "==" -> c == 0;
            case "!=" -> c != 0;
            case "<" -> c < 0;
            case "<=" -> c <= 0;
            case ">" -> c > 0;
            default -> c >= 0;
        };
    }

    private static int rank(Object value) {
        // The ranks are null 0, Boolean 1, Number 2, String 3 and anything else 4; they order
        // values of different kinds.
        return value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : value == null ? 0 : 4;
    }

    // By kind, then numbers by value, booleans and strings naturally, other values by their text.
    private static int compare(Object a, Object b) {
        if (rank(a) != rank(b)) return rank(a) - rank(b);
        // Numbers compare as doubles, so Integer 2, Long 2 and 2.0 are all equal.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return rank(a) < 4 ? ((Comparable<Object>) a).compareTo(b) : a.toString().compareTo(b.toString());
    }
}
