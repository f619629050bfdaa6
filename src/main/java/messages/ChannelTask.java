/*
 * Three deferred Firestore operations share one Runnable field. Each constructor only captures its
 * arguments in a lambda, so nothing touches Firestore until run() executes it. Each lambda passes
 * its result-producing block to callback.answer, so a thrown exception arises inside that block
 * rather than in the constructor.
 */
package messages;

import firestore.Firestore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChannelTask implements Runnable {
    private final Runnable work;

    // Named query get: the registered query's documents, read from the options' source.
    public ChannelTask(ChannelRequestHandle request, String name, ChannelReplyCallback callback, ChannelOptions options, int kind) {
        work = () -> callback.answer(() -> {
            Firestore firestore = FirestoreInstance.get(request);
            String path = firestore.namedQuery(name);
            // An unknown name throws inside the answer block instead of querying an empty path.
            if (path == null) throw new IllegalArgumentException("Named query not found: " + name);
            return new core.Query(firestore, path, false).get(options.source);
        });
    }

    // Bundle load: its documents, and its named queries as name to collection path.
    public ChannelTask(ChannelRequestHandle request, List<DocumentReference> documents, Map namedQueries, ChannelReplyCallback callback) {
        work = () -> callback.answer(() -> {
            // LinkedHashMap keeps the list's order. If two documents share a path, the later one's
            // data replaces the earlier's but stays in the first one's position.
            Map<String, Map<String, Object>> byPath = new LinkedHashMap<>();
            for (DocumentReference document : documents) byPath.put(document.path, document.data);
            FirestoreInstance.get(request).loadBundle(byPath, namedQueries);
            // A load has no value to report, so the block answers null.
            return null;
        });
    }

    // Aggregate query run: one [type ordinal, field, value] per spec.
    public ChannelTask(core.AggregateQuery query, QueryAggregations aggregations, List<AggregateSpec> specs, ChannelReplyCallback callback, int kind) {
        work = () -> callback.answer(() -> {
            // Values are positional: values.get(i) belongs to specs.get(i). If fewer values than
            // specs come back, get throws. For COUNT, SUM n and AVERAGE n over 3, 1, 4, 2, the
            // tests expect [[0, null, 4], [1, "n", 10], [2, "n", 2.5]].
            List<Object> values = query.get(aggregations.source), result = new ArrayList<>();
            for (int i = 0; i < specs.size(); i++) {
                AggregateSpec spec = specs.get(i);
                // The type goes out as its enum ordinal, so reordering the enum changes what the
                // other side receives.
                result.add(Arrays.asList(spec.type.ordinal(), spec.field, values.get(i)));
            }
            return result;
        });
    }

    @Override
    public void run() {
        work.run();
    }
}
