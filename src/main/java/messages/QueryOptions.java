/*
 * Holds a query's filter list, order list and optional limit. The lists are passed on as given,
 * while fromList normalises the limit.
 */
package messages;

import java.util.Arrays;
import java.util.List;

// A query's filters as [field, op, value] (op: ==, !=, <, <=, >, >=), its order as [field, descending], and its limit.
public final class QueryOptions {
    public final List<List<Object>> where;
    public final List<List<Object>> orderBy;
    public final Long limit;

    public QueryOptions(List<List<Object>> where, List<List<Object>> orderBy, Long limit) {
        this.where = where;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public List<Object> toList() {
        return Arrays.asList(where, orderBy, limit);
    }

    public static QueryOptions fromList(List<Object> list) {
        // The binary codec decodes a number as Integer (tag 3) or Long (tag 4), so the limit is
        // read as any Number. longValue unifies the two, and null means no limit.
        Number limit = (Number) list.get(2);
        return new QueryOptions((List<List<Object>>) list.get(0), (List<List<Object>>) list.get(1), limit == null ? null : limit.longValue());
    }
}
