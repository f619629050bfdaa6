/*
 * Defers a query get until run(). The constructor only captures its arguments. run() looks up the
 * app's instance, builds the query from the path, group flag and options, reads it from the
 * options' source, and hands that block to callback.answer.
 */
package messages;

// Query get: answers the matching documents as {path, data} maps.
public final class ChannelResultTask implements Runnable {
    private final Runnable work;

    public ChannelResultTask(ChannelOptions options, ChannelRequestHandle request, String path, Boolean isCollectionGroup, QueryOptions queryOptions, ChannelReplyCallback callback) {
        work = () -> callback.answer(() -> core.Queries.fromOptions(FirestoreInstance.get(request), path, isCollectionGroup, queryOptions).get(options.source));
    }

    @Override
    public void run() {
        work.run();
    }
}
