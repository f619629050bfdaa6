/*
 * Turns decoded query options into a Query.
 */
package core;

import java.util.List;

public final class Queries {
    // The query at path (a collection, or a collection group) with the options' filters, order and limit.
    public static Query fromOptions(firestore.Firestore firestore, String path, Boolean isCollectionGroup, messages.QueryOptions options) {
        Query query = new Query(firestore, path, isCollectionGroup);
        // Each filter is a [path, operator, value] list and each order is a [path, descending]
        // list. Both are applied in list order, so the first order is the primary sort key, and an
        // unknown operator throws IllegalArgumentException from where.
        for (List<Object> filter : options.where) query.where(FieldPath.fromDotted((String) filter.get(0)), (String) filter.get(1), filter.get(2));
        for (List<Object> order : options.orderBy) query.orderBy(FieldPath.fromDotted((String) order.get(0)), (Boolean) order.get(1));
        if (options.limit != null) query.limit(options.limit);
        return query;
    }
}
