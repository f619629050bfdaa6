/*
 * Implements five callback interfaces in one class, with the int kind picking behaviour where it
 * matters: apply maps auth options to a sign-in or second-factor request whatever the kind,
 * parseKey reads a serialized MAC key entry as AES-CMAC for kind 10 and HMAC otherwise, and
 * onMessage decodes a positional Firestore channel message and queues the matching task.
 * MainActivity registers kinds 13 to 29 for the firestore channels; each message arrives as an
 * ArrayList and is answered later through a ChannelReplyCallback wrapping the given
 * MessageDispatcher. The static throw helpers build exception messages by plain concatenation and
 * share no state with the rest.
 */
package app.channel;

import com.google.firebase.firestore.FirestoreRegistrar;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One class serves several callback roles. Which role applies to an instance depends on kind,
 * which is fixed at construction and never changes.
 */
public final class CallbackDispatcher implements channel.ValueMapper, provider.ComponentProvider, components.ServiceRegistrar, keyparsing.EntryParser, messaging.ChannelHandler {
    // Selects which behaviour of this shared class an instance provides.
    public final int kind;

    public CallbackDispatcher(int kind) {
        this.kind = kind;
    }

    public CallbackDispatcher(messages.FirestoreInstance firestoreInstance, int kind) {
        this.kind = kind;
    }

    /**
     * ch is printed as a character, so ch = 65 and index 3 give "Failed writing A at index 3".
     * This method always throws and never returns normally.
     */
    public static void throwWriteIndexError(int ch, int index) {
        // The cast keeps only the low 16 bits of ch, so ch = 65601 also prints A.
        String message = "Failed writing " + (char) ch + " at index " + index;
        throw new ArrayIndexOutOfBoundsException(message);
    }

    /**
     * Same message as the int version, but the index may exceed the int range, e.g. 3000000000.
     */
    public static void throwWriteIndexErrorLong(int ch, long index) {
        // The long index is concatenated as a long, so its full value appears in the message
        // without wrapping.
        throw new ArrayIndexOutOfBoundsException("Failed writing " + (char) ch + " at index " + index);
    }

    /**
     * The parts are appended with no separators, so callers supply any spacing. For example,
     * prefix "Index ", 5, " out of ", 3, "" gives "Index 5 out of 3". This always throws.
     */
    public static void throwIndexOutOfBounds(String prefix, int first, Object second, int third, Object fourth) {
        // append(Object) goes through String.valueOf, so a null second or fourth appears as the
        // text null.
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString());
    }

    /**
     * The three values are appended in order with no separators, and the method always throws.
     */
    public static void throwRuntimeException(String prefix, Object first, Object second, Object third) {
        // A null value prints as null here as well, so the call still throws RuntimeException
        // rather than NullPointerException.
        String message = new StringBuilder(prefix).append(first).append(second).append(third).toString();
        throw new RuntimeException(message);
    }

    /**
     * Same concatenation rule as above, with four values. This always throws
     * IllegalArgumentException.
     */
    public static void throwIllegalArgument(String prefix, Object first, Object second, Object third, Object fourth) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString());
    }

    @Override
    public Object apply(Object obj) {
        // Any object other than core.AuthOptions fails this cast with ClassCastException; a null
        // obj passes the cast and then fails on the session read with NullPointerException.
        core.AuthOptions authOptions = (core.AuthOptions) obj;
        core.AuthSession session = authOptions.session;
        // When a session is present, its type alone decides the result. The secondFactor flag is
        // only consulted when session is null.
        if (session != null ? session instanceof core.SecondFactorSession : authOptions.secondFactor) {
            return new authflow.SecondFactorRequest(authOptions);
        }
        return new authflow.SignInRequest(authOptions);
    }

    @Override
    public keysets.ParsedKey parseKey(keyparsing.ParsedEntry parsedEntry) throws GeneralSecurityException {
        // Kind 10 parses AES-CMAC keys and every other kind parses HMAC keys. A new kind falls
        // into the HMAC branch unless it gets its own case.
        switch (this.kind) {
            case 10:
                // The payload is only parsed when the type URL matches exactly. Any other URL goes
                // to the failure call below.
                if (parsedEntry.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    try {
                        // Parsing uses the empty extension registry; malformed bytes raise
                        // InvalidProtocolBufferException, which the catch below turns into a fixed
                        // parse failure.
                        com.google.crypto.tink.proto.AesCmacKey aesCmacKey = com.google.crypto.tink.proto.AesCmacKey.parseFrom(
                                parsedEntry.value,
                                com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                        // Only serialization version 0 is read. Any other version is rejected
                        // before any builder is touched.
                        if (aesCmacKey.getVersion() != 0) {
                            // GeneralSecurityException is not among the caught types, so a version
                            // 1 key reaches the caller with this message rather than the generic
                            // parse failure.
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        builders.AesCmacParametersBuilder parametersBuilder = new builders.AesCmacParametersBuilder(15, false);
                        // Fields start as null and the default variant, then each is filled from
                        // the proto, so build() sees only values taken from this entry.
                        parametersBuilder.keySize = null;
                        parametersBuilder.tagSize = null;
                        parametersBuilder.variant = mac.KeyVariant.AES_CMAC_DEFAULT;
                        // The key size comes from the byte length of the stored key value, so a
                        // 32-byte key value gives 32.
                        parametersBuilder.setKeySize(aesCmacKey.getKeyValue().size());
                        // An absent params message reads as the proto default, a tag size of 0,
                        // which the range check below rejects.
                        int tagSize = aesCmacKey.getParams().getTagSize();
                        // Tag sizes from 10 to 16 inclusive are accepted. A size of 9 or 17 fails,
                        // with the size appended to the message.
                        if (tagSize < 10 || 16 < tagSize) {
                            throw new GeneralSecurityException(format.ErrorFormatter.concat("Invalid tag size for AesCmacParameters: ", tagSize));
                        }
                        parametersBuilder.tagSize = tagSize;
                        // This replaces the default variant set above with one derived from the
                        // entry's output prefix type.
                        parametersBuilder.variant = mac.AesCmacVariants.fromOutputPrefix(parsedEntry.outputPrefixType);
                        // An IllegalArgumentException thrown from here to the return is caught
                        // below and reported as a parse failure.
                        mac.AesCmacParameters parameters = parametersBuilder.build();
                        builders.KeyBuilder keyBuilder = new builders.KeyBuilder(14, false);
                        keyBuilder.key = null;
                        keyBuilder.idRequirement = null;
                        keyBuilder.parameters = parameters;
                        byte[] keyBytes = aesCmacKey.getKeyValue().toByteArray();
                        keyBuilder.key = new secrets.SecretKeyBytes(bytes.ByteArrays.copyOf(keyBytes), 19);
                        // The id requirement is taken from the entry as given, without a check
                        // here.
                        keyBuilder.idRequirement = parsedEntry.idRequirement;
                        // The finished key combines the built parameters, the secret bytes and the
                        // entry's id requirement.
                        return keyBuilder.buildAesCmacKey();
                    } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
                        // The caught exception is not passed on, so callers see only this fixed
                        // message.
                        throw new GeneralSecurityException("Parsing AesCmacKey failed");
                    }
                } else {
                    // If this failure call returns, the method ends with null.
                    errors.Errors.reject("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                // Reached only when the type URL did not match.
                return null;
            default:
                if (parsedEntry.typeUrl.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    try {
                        com.google.crypto.tink.proto.HmacKey hmacKey = com.google.crypto.tink.proto.HmacKey.parseFrom(
                                parsedEntry.value,
                                com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                        // As with AES-CMAC, only version 0 HMAC keys are read.
                        if (hmacKey.getVersion() != 0) {
                            // As in the AES-CMAC branch, this version error is not caught below
                            // and keeps its own message.
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        builders.HmacParametersBuilder parametersBuilder = new builders.HmacParametersBuilder(12, false);
                        parametersBuilder.keySize = null;
                        parametersBuilder.tagSize = null;
                        parametersBuilder.hashType = null;
                        parametersBuilder.variant = mac.KeyVariant.HMAC_DEFAULT;
                        // Key size is the byte length of the key value, and the tag size is copied
                        // unchanged from the stored parameters.
                        parametersBuilder.keySize = hmacKey.getKeyValue().size();
                        // No range check on the tag size happens in this method, unlike the
                        // AES-CMAC branch.
                        parametersBuilder.tagSize = hmacKey.getParams().getTagSize();
                        // The proto hash enum is translated to the parameters' hash type before
                        // build().
                        parametersBuilder.hashType = mac.HashTypeMapper.toHashType(hmacKey.getParams().getHash());
                        // This replaces the HMAC default variant with one derived from the entry's
                        // output prefix type.
                        parametersBuilder.variant = mac.HashTypeMapper.toVariant(parsedEntry.outputPrefixType);
                        mac.HmacParameters parameters = parametersBuilder.build();
                        builders.KeyBuilder keyBuilder = new builders.KeyBuilder(16, false);
                        keyBuilder.key = null;
                        keyBuilder.idRequirement = null;
                        keyBuilder.parameters = parameters;
                        byte[] keyBytes = hmacKey.getKeyValue().toByteArray();
                        keyBuilder.key = new secrets.SecretKeyBytes(bytes.ByteArrays.copyOf(keyBytes), 19);
                        keyBuilder.idRequirement = parsedEntry.idRequirement;
                        return keyBuilder.buildHmacKey();
                    } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
                        // As with AES-CMAC, the underlying exception is dropped and only this
                        // message reaches the caller.
                        throw new GeneralSecurityException("Parsing HmacKey failed");
                    }
                } else {
                    // If this failure call returns, the method ends with null.
                    errors.Errors.reject("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                // Reached only when the type URL did not match.
                return null;
        }
    }

    @Override
    public Object create(components.RegistrarInput registrarInput) {
        // Delegates to FirestoreRegistrar.create whatever the kind is.
        return FirestoreRegistrar.create(registrarInput);
    }

    @Override
    public ComponentSpec[] createComponents() {
        // A new array holding one DefaultComponent is built on each call, so callers never share
        // an array.
        return new ComponentSpec[]{new media.DefaultComponent()};
    }

    /**
     * The argument list is positional, and its layout depends on kind. A missing position or a
     * wrong element type throws here, synchronously, before anything is queued. Each case queues
     * its work on the shared cached thread pool and returns at once; the reply arrives later
     * through the callback.
     */
    @Override
    public void onMessage(Object obj, MessageDispatcher messageDispatcher) {
        // Only kind picks the layout; MainActivity pairs kind 13 plus i with the i-th operation
        // name in its list, so that list and these cases must stay in the same order.
        switch (this.kind) {
            // Reached from firestore.writeBatchCommit: handle, then a list whose entries in
            // Example are pairs of an operation name and a document reference.
            case 13: {
                // Each message gets a fresh reply list, so no reply state is shared between calls.
                ArrayList reply = new ArrayList();
                // A message that is not an ArrayList throws ClassCastException and a short list
                // throws IndexOutOfBoundsException, both before the callback exists, so no reply
                // is sent for it.
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                List list = (List) args.get(1);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 7);
                FlutterFirebasePlugin.cachedThreadPool.execute(new tasks.PluginTask(request, list, callback, 6));
                return;
            }
            // Reached from firestore.namedQueryGet: handle, query name, ChannelOptions; Example
            // sends towns with ChannelOptions("cache").
            case 14: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                String str = (String) args.get(1);
                messages.ChannelOptions channelOptions = (messages.ChannelOptions) args.get(2);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 10);
                FlutterFirebasePlugin.cachedThreadPool.execute(new messages.ChannelTask(request, str, callback, channelOptions, 2));
                return;
            }
            // Reached from firestore.persistenceCacheIndexManagerRequest: handle and a
            // ChannelPayload.
            case 15: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                messages.ChannelPayload channelPayload = (messages.ChannelPayload) args.get(1);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 8);
                FlutterFirebasePlugin.cachedThreadPool.execute(new tasks.PluginTask(request, channelPayload, callback, 5));
                return;
            }
            // Reached from firestore.loadBundle: handle, a list, then a map.
            case 16: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                List list = (List) args.get(1);
                Map map = (Map) args.get(2);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 9);
                FlutterFirebasePlugin.cachedThreadPool.execute(new messages.ChannelTask(request, list, map, callback));
                return;
            }
            // Kinds 17 to 21 (clearPersistence, disableNetwork, enableNetwork, terminate,
            // waitForPendingWrites) read only the handle, and any further list entries are
            // ignored.
            case 17: {
                ArrayList reply = new ArrayList();
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) ((ArrayList) obj).get(0);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 11);
                FlutterFirebasePlugin.cachedThreadPool.execute(new runners.SimpleTask(13, request, callback));
                return;
            }
            // Reached from firestore.disableNetwork.
            case 18: {
                ArrayList reply = new ArrayList();
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) ((ArrayList) obj).get(0);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 12);
                FlutterFirebasePlugin.cachedThreadPool.execute(new runners.SimpleTask(18, request, callback));
                return;
            }
            // Reached from firestore.enableNetwork.
            case 19: {
                ArrayList reply = new ArrayList();
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) ((ArrayList) obj).get(0);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 13);
                FlutterFirebasePlugin.cachedThreadPool.execute(new runners.SimpleTask(14, request, callback));
                return;
            }
            // Reached from firestore.terminate.
            case 20: {
                ArrayList reply = new ArrayList();
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) ((ArrayList) obj).get(0);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 14);
                FlutterFirebasePlugin.cachedThreadPool.execute(new runners.SimpleTask(15, request, callback));
                return;
            }
            // Reached from firestore.waitForPendingWrites.
            case 21: {
                ArrayList reply = new ArrayList();
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) ((ArrayList) obj).get(0);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 15);
                FlutterFirebasePlugin.cachedThreadPool.execute(new runners.SimpleTask(19, request, callback));
                return;
            }
            // Reached from firestore.setIndexConfiguration: handle, then a string that Example
            // fills with JSON text.
            case 22: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                String str = (String) args.get(1);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 16);
                FlutterFirebasePlugin.cachedThreadPool.execute(new tasks.PluginTask(request, str, callback, 1));
                return;
            }
            // Reached from firestore.setLoggingEnabled.
            case 23: {
                ArrayList reply = new ArrayList();
                // Case 23 is the only case whose first argument is a Boolean rather than a request
                // handle.
                Boolean bool = (Boolean) ((ArrayList) obj).get(0);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 17);
                FlutterFirebasePlugin.cachedThreadPool.execute(new runners.SimpleTask(17, bool, callback));
                return;
            }
            // Reached from firestore.documentReferenceSet: handle and a DocumentReference.
            case 24: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                messages.DocumentReference documentReference = (messages.DocumentReference) args.get(1);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 1);
                FlutterFirebasePlugin.cachedThreadPool.execute(new tasks.PluginTask(request, documentReference, callback, 7));
                return;
            }
            // Reached from firestore.documentReferenceUpdate, with the same two positions as the
            // set case.
            case 25: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                messages.DocumentReference documentReference = (messages.DocumentReference) args.get(1);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 2);
                FlutterFirebasePlugin.cachedThreadPool.execute(new tasks.PluginTask(request, documentReference, callback, 3));
                return;
            }
            // Reached from firestore.documentReferenceGet.
            case 26: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                messages.DocumentReference documentReference = (messages.DocumentReference) args.get(1);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 3);
                // Unlike cases 24, 25 and 27, the document reference is passed before the request
                // handle here.
                FlutterFirebasePlugin.cachedThreadPool.execute(new tasks.PluginTask(documentReference, request, callback, 2));
                return;
            }
            // Reached from firestore.documentReferenceDelete.
            case 27: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                messages.DocumentReference documentReference = (messages.DocumentReference) args.get(1);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 4);
                FlutterFirebasePlugin.cachedThreadPool.execute(new tasks.PluginTask(request, documentReference, callback, 4));
                return;
            }
            // Reached from firestore.queryGet: handle, path, Boolean, QueryOptions and
            // ChannelOptions; Example sends cities and false.
            case 28: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                String str = (String) args.get(1);
                Boolean bool = (Boolean) args.get(2);
                messages.QueryOptions queryOptions = (messages.QueryOptions) args.get(3);
                messages.ChannelOptions channelOptions = (messages.ChannelOptions) args.get(4);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 5);
                // ChannelOptions is the first constructor argument here, though it is the last
                // position in the message.
                FlutterFirebasePlugin.cachedThreadPool.execute(new messages.ChannelResultTask(channelOptions, request, str, bool, queryOptions, callback));
                return;
            }
            // Besides kind 29 from firestore.aggregateQuery, any kind outside 13 to 28 lands here
            // and reads six positions: handle, path, QueryOptions, QueryAggregations, spec list
            // and Boolean.
            default: {
                ArrayList reply = new ArrayList();
                ArrayList args = (ArrayList) obj;
                messages.ChannelRequestHandle request = (messages.ChannelRequestHandle) args.get(0);
                String str = (String) args.get(1);
                messages.QueryOptions queryOptions = (messages.QueryOptions) args.get(2);
                messages.QueryAggregations queryAggregations = (messages.QueryAggregations) args.get(3);
                List aggregateSpecs = (List) args.get(4);
                Boolean bool = (Boolean) args.get(5);
                messages.ChannelReplyCallback callback = new messages.ChannelReplyCallback(reply, messageDispatcher, 6);
                // This branch resolves the Firestore instance and builds the query synchronously
                // on the calling thread. Only the aggregate run itself is handed to the pool.
                core.Query query = core.Queries.fromOptions(messages.FirestoreInstance.get(request), str, bool, queryOptions);
                ArrayList aggregateFields = new ArrayList();
                // Spec type ordinals: 0 = count, 1 = sum, 2 = average; anything else is skipped.
                for (messages.AggregateSpec aggregateSpec : (List<messages.AggregateSpec>) aggregateSpecs) {
                    // The mapping rests on the declaration order of AggregateSpec.Type, so
                    // reordering that enum changes which aggregate each spec becomes.
                    int ordinal = aggregateSpec.type.ordinal();
                    if (ordinal == 0) {
                        // A count uses no field, so the spec's field is ignored; Example passes
                        // null.
                        aggregateFields.add(new core.CountAggregate(null, "count"));
                    } else if (ordinal == 1) {
                        // The field string is read as a dotted path, so pop names a top-level
                        // field.
                        aggregateFields.add(new core.SumAggregate(core.FieldPath.fromDotted(aggregateSpec.field), "sum"));
                    } else if (ordinal == 2) {
                        aggregateFields.add(new core.AverageAggregate(core.FieldPath.fromDotted(aggregateSpec.field), "average"));
                    }
                }
                // At least one spec must be a count, sum or average. An empty spec list, or one
                // whose entries were all skipped, makes this get(0) throw
                // IndexOutOfBoundsException on the calling thread, before any task is queued.
                core.AggregateField firstField = (core.AggregateField) aggregateFields.get(0);
                // With one kept field the sublist is empty and otherFields has length zero. With
                // count, sum and average kept, firstField is count and otherFields holds sum, then
                // average.
                core.AggregateField[] otherFields = (core.AggregateField[]) aggregateFields.subList(1, aggregateFields.size()).toArray(new core.AggregateField[0]);
                // The aggregation list takes the first field, then the rest, so its order matches
                // the order of the specs that were kept.
                core.AggregationList aggregationList = new core.AggregationList(0);
                aggregationList.add(firstField);
                aggregationList.addAll(Arrays.asList(otherFields));
                // The aggregate query pairs the built query with the ordered aggregation list.
                core.AggregateQuery aggregateQuery = new core.AggregateQuery(query, aggregationList);
                // The full spec list, including entries the loop skipped, goes to the task with
                // the query. When anything was skipped, its positions do not line up with the
                // aggregation list.
                FlutterFirebasePlugin.cachedThreadPool.execute(new messages.ChannelTask(aggregateQuery, queryAggregations, aggregateSpecs, callback, 0));
                return;
            }
        }
    }
}
