/*
 * Bundles many unrelated behaviours into one class: an integer kind and two untyped slots, first
 * and second, decide what each instance does. Each constructor fixes the kind and fills the slots.
 * The methods then cast those slots to the types that kind expects, so calling a method on an
 * instance built for another kind fails at the cast. The channel constructors register a handler
 * object on a named method channel. Incoming bytes then pass through onMessage, which decodes them
 * and forwards them with a reply wrapper. The companion holds parsers that turn channel JSON into
 * platform orientation, overlay and UI mode values, plus helpers for text-editing state.
 */
package app.channel

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.MediaCodec
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.SparseArray
import audio.AudioManagers
import audio.RateProcessor
import audio.SampleProcessor
import audio.StreamFormat
import audiosink.AudioOutputSink
import audiosink.AudioSinkBuilder
import audiosink.AudioTrackRenderer
import audiosink.CapabilitiesReceiver
import audiosink.OffloadSupport
import audiosink.OutputCapabilities
import audiosink.SilenceTrimProcessor
import audiosink.TrackFactory
import bridge.TaggedCallback
import cache.BoundedCache
import clock.TimeSource
import codec.CodecFactory
import codec.OffloadQueryApi29
import codec.OffloadQueryApi31
import com.google.common.util.concurrent.ListenableFuture
import common.Checks
import common.TaggedRef
import engine.Messenger
import engine.ReplySink
import errors.Errors
import events.EventRecord
import flow.AbortingCollector
import flow.DataCollector
import flow.DataFlow
import flowsupport.AbortFlowException
import flowsupport.ContextCheckedCollector
import flowsupport.FlagCollector
import format.ErrorFormatter
import format.MonotonicSource
import functions.SuspendBlock
import functions.SuspendPredicate
import handlers.DispatchHandler
import holders.Slots
import http.HeaderList
import image.ImageRenderer
import imaging.DecoderFactory
import inject.InstanceFactory
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import keyboard.KeyHandler
import keyboard.PressedKeyTracker
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import lang.EnumOrdinals
import lang.SuspendTransform
import logging.Logger
import messaging.ChannelHandler
import mapping.ChannelValues
import media.KeyedValues
import media.MediaRenderer
import media.ProcessorChain
import media.RendererEventSink
import mediacommon.FlagSet
import mediacommon.MimeEncodings
import mediacommon.PlaybackAttributes
import mediacommon.TrackFormat
import mediautil.PlatformInfo
import metadata.MetadataRenderer
import motion.MotionRenderer
import net.RequestUrl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pipeline.Stage
import pipeline.StageListener
import platform.ConfigEntry
import platform.OverlayKind
import platform.ReplyResult
import plugin.BinaryHandler
import plugin.CallHandler
import plugin.CallResult
import plugin.JsonCallCodec
import plugin.MethodCallData
import plugin.MethodChannelBridge
import plugin.PayloadCodec
import plugin.ReplyCallback
import plugin.StandardCallCodec
import provide.ValueSource
import runtime.Guard
import scheduling.EventStore
import scheduling.StoreConfig
import scheduling.TaskScheduler
import sequencing.AsyncTask
import sequencing.CancelledFuture
import sequencing.CompletedFuture
import sequencing.DirectExecutor
import sequencing.FutureUtils
import sequencing.ListenableTask
import sequencing.RunState
import sequencing.SettableResult
import sequencing.TaskExecutor
import sequencing.TaskRunner
import source.SourceHandle
import style.OverlayStyle
import subtitle.SubtitleRenderer
import support.KindedBox
import tasks.CompletionListener
import video.VideoRendererBuilder
import video.VideoTrackRenderer

// Shared implementation whose behaviour is selected by [kind].
class MessageDispatcher(val kind: Int, var first: Any?, var second: Any?) : StageListener, AsyncTask, CallHandler, BinaryHandler, ReplyCallback, InstanceFactory, DataFlow {

    /**
     * The kind picks one of three flow operators. Kind 27 runs a block against a checked wrapper
     * of the collector and then forwards all of a second flow. Kind 28 collects an upstream
     * dispatcher through a flag-carrying collector that applies a transform. Any other kind
     * collects upstream through an aborting collector, so collection can end early once the
     * predicate fires.
     */
    override suspend fun collect(collector: DataCollector) {
        when (kind) {
            27 -> {
                // The wrapper is built around the caller's coroutine context, so emissions from
                // the block are checked against that context.
                val checked = ContextCheckedCollector(collector, coroutineContext)
                try {
                    (first as SuspendBlock).invoke(checked)
                } finally {
                    // This runs in finally, so the wrapper is released even when the block throws;
                    // the second flow is collected only if the block completed normally.
                    checked.releaseIntercepted()
                }
                (second as DataFlow).collect(collector)
            }
            28 -> {
                (first as MessageDispatcher).collect(
                    FlagCollector(Ref.BooleanRef(), collector, second as SuspendTransform)
                )
            }
            else -> {
                // One aborting collector is created per collect call, and its identity marks which
                // abort belongs to this operator.
                val aborting = AbortingCollector(second as SuspendPredicate, collector)
                try {
                    (first as MessageDispatcher).collect(aborting)
                } catch (e: AbortFlowException) {
                    // Only the abort raised by this call's own collector is swallowed. An abort
                    // owned by another nested operator is rethrown, so that operator can stop its
                    // own collection.
                    if (e.owner !== aborting) {
                        throw e
                    }
                }
            }
        }
    }

    companion object {
        var logger: Logger? = null

        /**
         * Builds a bitmask from the listed orientation names, then maps the mask to a
         * screen-orientation constant. An empty array gives mask 0 and therefore UNSPECIFIED. Any
         * name that is not recognised throws NoSuchFieldException. A repeated name only sets the
         * same bit again.
         */
        fun parseDeviceOrientations(t: MessageDispatcher, array: JSONArray): Int {
            var defaultOrientation = 0
            var orientations = 0
            var i = 0
            // i advances only after a match, and continue@outer skips the throw, so the throw
            // below is reached only when no entry matched.
            outer@ while (i < array.length()) {
                val orientation = array.getString(i)
                for (entry in EnumOrdinals.valuesOf(4)) {
                    val name = when (entry) {
                        1 -> "DeviceOrientation.portraitUp"
                        2 -> "DeviceOrientation.portraitDown"
                        3 -> "DeviceOrientation.landscapeLeft"
                        4 -> "DeviceOrientation.landscapeRight"
                        else -> throw NullPointerException()
                    }
                    if (name == orientation) {
                        when (EnumOrdinals.ordinalOf(entry)) {
                            // Bits by ordinal: 0 gives 1, 1 gives 4, 2 gives 2 and 3 gives 8, so
                            // the two portrait entries use bits 1 and 4 and the landscape entries
                            // use bits 2 and 8.
                            0 -> orientations = orientations or 1
                            1 -> orientations = orientations or 4
                            2 -> orientations = orientations or 2
                            3 -> orientations = orientations or 8
                        }
                        // The mask is still zero only before the first match, so this keeps the
                        // single bit of the first listed name for the tie-break below.
                        if (defaultOrientation == 0) {
                            defaultOrientation = orientations
                        }
                        i++
                        continue@outer
                    }
                }
                throw NoSuchFieldException(ErrorFormatter.concat("No such DeviceOrientation: ", orientation))
            }
            // For the mixed sets in the first row, the first listed name picks the result. With
            // ordinals 0 and 2 listed in that order, the set is 3 and the first bit is 1, so the
            // result is portrait; listed the other way round, the first bit is 2 and the result is landscape.
            return if (orientations == 0) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else when (orientations) {
                // Another trace of the tie-break: ordinals 1 then 3 give mask 4|8=12 and first bit
                // 4, which yields REVERSE_PORTRAIT.
                3, 6, 7, 9, 12, 13, 14 -> if (defaultOrientation != 2) {
                    if (defaultOrientation != 4) {
                        if (defaultOrientation != 8) {
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        }
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    }
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                // Single bits map straight to one orientation. Mask 1 is not listed in any branch,
                // so it falls to the else branch and also yields PORTRAIT.
                2 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                4 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                // Mask 5 is both portrait bits (1 and 4), and mask 10 below is both landscape bits
                // (2 and 8).
                5 -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                8 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                10 -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                // Mask 11 is bits 1, 2 and 8. Mask 15 is all four bits, which gives FULL_USER.
                11 -> ActivityInfo.SCREEN_ORIENTATION_USER
                15 -> ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        /**
         * Checks the new editing state against the stored one before replacing it. For each
         * null-key entry in the map held in first, both states are cut down to the listed keys,
         * and any difference throws. A non-null key calls Guard.fail and returns without storing.
         * When the map is empty, the state is stored straight away.
         */
        fun applyEditingState(t: MessageDispatcher, state: KeyedValues) {
            // The loop walks a copy of the map, so changes to first during the loop do not affect
            // this iteration.
            val iterator = HashMap(t.first as HashMap<Any?, Any?>).entries.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next() as Map.Entry<*, *>
                val key = next.key
                if (key == null) {
                    val value = next.value as List<*>
                    val newState = copyStateRetaining(state, value)
                    val storedState = copyStateRetaining(
                        t.second as KeyedValues,
                        value
                    )
                    if (newState != storedState) {
                        throw NullPointerException()
                    }
                } else {
                    Guard.fail()
                    return
                }
            }
            // The stored state is replaced only after every entry has passed its check.
            t.second = state
        }

        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseSystemUiOverlays(t: MessageDispatcher, array: JSONArray): ArrayList<OverlayKind> {
            val arrayList = ArrayList<OverlayKind>()
            var i = 0
            outer@ while (i < array.length()) {
                val overlay = array.getString(i)
                for (entry in OverlayKind.values()) {
                    if (entry.encodedName == overlay) {
                        // Ordinal 0 adds the top overlays and ordinal 1 the bottom ones. A match
                        // on any other ordinal is consumed but adds nothing.
                        when (entry.ordinal) {
                            0 -> arrayList.add(OverlayKind.TOP_OVERLAYS)
                            1 -> arrayList.add(OverlayKind.BOTTOM_OVERLAYS)
                        }
                        i++
                        continue@outer
                    }
                }
                throw NoSuchFieldException(ErrorFormatter.concat("No such SystemUiOverlay: ", overlay))
            }
            return arrayList
        }

        /**
         * Returns 1 to 4 for the matching mode name; ordinals from 3 upward all map to 4. An
         * unknown name throws NoSuchFieldException.
         */
        fun parseSystemUiMode(t: MessageDispatcher, s: String): Int {
            for (entry in EnumOrdinals.valuesOf(4)) {
                val name = when (entry) {
                    1 -> "SystemUiMode.leanBack"
                    2 -> "SystemUiMode.immersive"
                    3 -> "SystemUiMode.immersiveSticky"
                    4 -> "SystemUiMode.edgeToEdge"
                    else -> throw NullPointerException()
                }
                if (name == s) {
                    return when (EnumOrdinals.ordinalOf(entry)) {
                        0 -> 1
                        1 -> {
                            2
                        }
                        2 -> {
                            3
                        }
                        else -> {
                            4
                        }
                    }
                }
            }
            throw NoSuchFieldException(ErrorFormatter.concat("No such SystemUiMode: ", s))
        }

        @Throws(JSONException::class)
        fun parseSystemUiOverlayStyle(t: MessageDispatcher, json: JSONObject): OverlayStyle {
            var dividerColor: Int?
            val statusBarColor = if (!json.isNull("statusBarColor")) {
                json.getInt("statusBarColor")
            } else {
                null
            }
            val iBrightness = if (!json.isNull("statusBarIconBrightness")) {
                ChannelValues.parseBrightness(json.getString("statusBarIconBrightness"))
            } else {
                0
            }
            val statusContrastEnforced = if (!json.isNull("systemStatusBarContrastEnforced")) {
                json.getBoolean("systemStatusBarContrastEnforced")
            } else {
                null
            }
            val navigationBarColor = if (!json.isNull("systemNavigationBarColor")) {
                json.getInt("systemNavigationBarColor")
            } else {
                null
            }
            val navigationBrightness = if (!json.isNull("systemNavigationBarIconBrightness")) {
                ChannelValues.parseBrightness(json.getString("systemNavigationBarIconBrightness"))
            } else {
                0
            }
            if (!json.isNull("systemNavigationBarDividerColor")) {
                dividerColor = json.getInt("systemNavigationBarDividerColor")
            } else {
                dividerColor = null
            }
            // The constructor arguments are positional, so this order has to match OverlayStyle's
            // parameter order.
            return OverlayStyle(
                statusBarColor,
                iBrightness,
                statusContrastEnforced,
                navigationBarColor,
                navigationBrightness,
                dividerColor,
                if (!json.isNull("systemNavigationBarContrastEnforced")) {
                    json.getBoolean("systemNavigationBarContrastEnforced")
                } else {
                    null
                })
        }

        /**
         * Builds the channel map for an editing state: the text plus the selection and composing
         * ranges, stored as base/extent key pairs.
         */
        fun buildEditingState(
            text: String,
            selectionBase: Int,
            selectionExtent: Int,
            composingBase: Int,
            composingExtent: Int
        ): HashMap<String, Any?> {
            val hashMap = HashMap<String, Any?>()
            hashMap["text"] = text
            ChannelValues.putPair(selectionBase, hashMap, "selectionBase", selectionExtent, "selectionExtent")
            ChannelValues.putPair(composingBase, hashMap, "composingBase", composingExtent, "composingExtent")
            return hashMap
        }

        // Copies the state, keeping only the entries whose keys appear in the list.
        fun copyStateRetaining(b: KeyedValues, list: List<*>): KeyedValues {
            // The copy is what gets trimmed while the original's key set is iterated, so removing
            // keys cannot disturb the iterator. Each key is cast to String, so a key of any other
            // type fails here.
            val hashMap = HashMap(b.map)
            // A hash set gives constant-time checks on whether a key is kept.
            val hashSet = HashSet(list)
            val it = b.map.keys.iterator()
            while (it.hasNext()) {
                val next = it.next() as String
                if (!hashSet.contains(next)) {
                    hashMap.remove(next)
                }
            }
            return KeyedValues(hashMap)
        }
    }

    @Throws(ExecutionException::class)
    override fun call(): ListenableFuture<*> {
        val state = first as TaskExecutor
        if (!state.compareAndSet(
                RunState.NOT_RUN,
                RunState.STARTED
            )
        ) {
            // The shared cancelled instance is reused when it exists; otherwise a fresh one is
            // made.
            val cancelled = CancelledFuture.SHARED
            if (cancelled != null) {
                return cancelled
            }
            return CancelledFuture()
        }
        return (second as AsyncTask).call()
    }

    @Throws(Exception::class)
    override fun onMessage(buffer: ByteBuffer, reply: ReplySink) {
        when (kind) {
            // The slots hold the channel name in second and the codec in third.
            19 -> {
                val holder = second as Slots
                try {
                    (first as ChannelHandler).onMessage(
                        (holder.third as PayloadCodec).decode(buffer),
                        MessageDispatcher(this, reply, 18, false)
                    )
                } catch (e: RuntimeException) {
                    Log.e("BasicMessageChannel#" + (holder.second as String), "Failed to handle message", e)
                    // On failure, a null reply is sent so the sender still gets a response.
                    reply.send(null)
                }
            }
            else -> {
                val channel = second as MethodChannelBridge
                val codec = channel.codec
                // Decoding happens outside the try block, so a decode failure goes to the caller
                // and is not turned into an error reply.
                val call = codec.decodeMethodCall(buffer)
                try {
                    (first as CallHandler).onMethodCall(call, ReplyResult(1, this, reply))
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
                    // The error reply carries the exception message and its full stack trace, both
                    // encoded by the channel's codec.
                    reply.send(codec.encodeError(e.message, Log.getStackTraceString(e)))
                }
            }
        }
    }

    /**
     * Each call builds a new scheduler with two fresh clocks and the default config. The event
     * store is taken from the first source at this moment, while the second source is handed over
     * as is.
     */
    override fun get(): Any {
        val clock = TimeSource(1)
        val secondaryClock = MonotonicSource(1)
        val stored = (first as ValueSource).get()
        val storeSource = second as ValueSource
        val store = stored as EventStore
        val config = StoreConfig.DEFAULT
        return TaskScheduler(clock, secondaryClock, config, store, storeSource)
    }

    override fun reply(o: Any?) {
        when (kind) {
            // Kind 11 removes the finished config entry from the shared queue, and logs an error
            // when entries are still queued after the removal.
            11 -> {
                val holder = second as KindedBox
                val queue = holder.payload as ConcurrentLinkedQueue<Any?>
                val entry = first as ConfigEntry
                queue.remove(entry)
                if (!(holder.payload as ConcurrentLinkedQueue<*>).isEmpty()) {
                    Log.e(
                        "SettingsChannel",
                        "The queue becomes empty after removing config generation " + entry.generation
                    )
                }
            }
            else -> {
                // Kind 18 reply wrapper: the slots of the owning dispatcher supply the codec, and
                // the encoded bytes go to the stored sink.
                val holder = (second as MessageDispatcher).second as Slots
                (first as ReplySink).send((holder.third as PayloadCodec).encode(o))
            }
        }
    }

    /**
     * After this, any method that casts first or second fails until the slots are filled again.
     */
    fun clearReferences() {
        first = null
        second = null
    }

    /**
     * Requires first to be a FlagSet, as set by the kind 21 constructor.
     */
    fun isFlagSet(i: Int): Boolean {
        return (first as FlagSet).flags.get(i)
    }

    /**
     * Needs the context in first and the codec factory in second, as the context constructor sets
     * for kinds other than 23. Renderers are added in a fixed order: video, audio, subtitle,
     * metadata, motion and image. The video and audio renderers share one codec factory.
     */
    fun createRenderers(
        handler: Handler,
        videoSink: RendererEventSink,
        audioSink: RendererEventSink,
        textSink: RendererEventSink,
        metadataSink: RendererEventSink
    ): Array<MediaRenderer> {
        val list = ArrayList<MediaRenderer>()
        val context = first as Context
        val builder = VideoRendererBuilder(context)
        builder.codecFactory = second as CodecFactory
        val codecFactory = builder.codecFactory
        builder.timeoutMs = 5000L
        builder.handler = handler
        builder.listener = videoSink
        builder.frameLimit = 50
        val built = builder.built
        // A builder can be built only once. Its handler and listener must be both set or both
        // unset; here both are set.
        Checks.checkState(!built)
        val builderHandler = builder.handler
        Checks.checkState(builderHandler == null && builder.listener == null || builderHandler != null && builder.listener != null)
        // Marking the builder as built makes any second build attempt fail the check above.
        builder.built = true
        list.add(VideoTrackRenderer(builder))
        val sinkBuilder = AudioSinkBuilder()
        sinkBuilder.context = context
        sinkBuilder.capabilities = OutputCapabilities.DEFAULT
        Checks.checkState(!sinkBuilder.built)
        sinkBuilder.built = true
        // A fresh sink builder has no chain, so a default one is built. The base array is empty,
        // so the processor array has length 2: the silence trimmer at index 0 and the rate
        // processor at index 1.
        if (sinkBuilder.processorChain == null) {
            val baseProcessors = emptyArray<SampleProcessor>()
            val trimmer = SilenceTrimProcessor()
            val rate = RateProcessor()
            // Speed and pitch of 1.0 leave audio unchanged. All formats start unset, and the
            // pending sample rate starts at -1.
            rate.speed = 1.0f
            rate.pitch = 1.0f
            val unset = StreamFormat.UNSET
            rate.inputFormat = unset
            rate.outputFormat = unset
            rate.pendingInputFormat = unset
            rate.pendingOutputFormat = unset
            rate.inputBuffer = SampleProcessor.EMPTY_BUFFER
            rate.outputBuffer = rate.inputBuffer
            rate.pendingSampleRate = -1
            val chain = ProcessorChain()
            val processors = arrayOfNulls<SampleProcessor>(baseProcessors.size + 2)
            chain.processors = processors
            System.arraycopy(baseProcessors, 0, processors, 0, baseProcessors.size)
            chain.trimmer = trimmer
            chain.rateProcessor = rate
            processors[baseProcessors.size] = trimmer
            processors[baseProcessors.size + 1] = rate
            sinkBuilder.processorChain = chain
        }
        // Without a capabilities receiver, the offload checker and track factory are given
        // defaults and a receiver is built from slots. If a receiver is already set, both of the
        // others must still be unset.
        val receiver = sinkBuilder.capabilitiesReceiver
        val existing = sinkBuilder.offloadChecker
        if (receiver == null) {
            if (existing == null) {
                // Kind 23 holds only the application context, and reports offload support through
                // getOffloadPlaybackSupport.
                sinkBuilder.offloadChecker = MessageDispatcher(context, 23)
            }
            if (sinkBuilder.trackFactory == null) {
                sinkBuilder.trackFactory = TrackFactory.DEFAULT
            }
            val slots = Slots()
            // The first slot holds the application context. The fourth slot is filled only when no
            // context is available.
            slots.first = if (context != null) context.applicationContext else null
            slots.third = TrackFactory.DEFAULT
            if (context == null) {
                slots.fourth = OutputCapabilities.DEFAULT
            }
            val capabilities = if (context != null) null else sinkBuilder.capabilities
            val appContext = slots.first as Context?
            if (appContext == null) {
                slots.fourth = capabilities
            }
            slots.second = sinkBuilder.offloadChecker
            val dispatcher = slots.second as MessageDispatcher?
            slots.third = sinkBuilder.trackFactory
            if (dispatcher == null) {
                slots.second = MessageDispatcher(appContext, 23)
            }
            sinkBuilder.capabilitiesReceiver = CapabilitiesReceiver(slots)
        } else {
            Checks.checkState(existing == null)
            Checks.checkState(sinkBuilder.trackFactory == null)
        }
        val sink = AudioOutputSink(sinkBuilder)
        val rendererContext = first as Context
        list.add(AudioTrackRenderer(rendererContext, codecFactory, handler, audioSink, sink))
        val looper = handler.looper
        list.add(SubtitleRenderer(textSink, looper))
        val metadataLooper = handler.looper
        list.add(MetadataRenderer(metadataSink, metadataLooper))
        list.add(MetadataRenderer(metadataSink, metadataLooper))
        list.add(MotionRenderer())
        val decoderFactory = DecoderFactory()
        decoderFactory.context = context
        list.add(ImageRenderer(decoderFactory))
        return list.toTypedArray()
    }

    /**
     * Used on kind 23 instances: first holds the application context and second caches the
     * variable-rate flag. Offload needs API 29 or higher and a known sample rate; -1 returns
     * UNSUPPORTED.
     */
    fun getOffloadPlaybackSupport(attributes: PlaybackAttributes, format: TrackFormat): OffloadSupport {
        val sampleRate = format.sampleRate
        val sdk = Build.VERSION.SDK_INT
        if (!(sdk >= Build.VERSION_CODES.Q && sampleRate != -1)) {
            return OffloadSupport.UNSUPPORTED
        }
        val context = first as Context?
        val cached = second as Boolean?
        val variableRateSupported: Boolean
        // The platform is queried only once. The answer is cached in second, so later calls reuse
        // it.
        if (cached != null) {
            variableRateSupported = cached
        } else {
            if (context != null) {
                val parameters: String? =
                    AudioManagers.get(context).getParameters("offloadVariableRateSupported")
                // Only the exact reply "offloadVariableRateSupported=1" counts as support; a null
                // or different reply caches false. With no context, false is cached.
                second = parameters != null && parameters == "offloadVariableRateSupported=1"
            } else {
                second = false
            }
            variableRateSupported = second as Boolean
        }
        // A null mime type throws here. The encoding must be valid and supported at the running
        // SDK level.
        val encoding = MimeEncodings.encodingOf(format.mimeType!!, format.codecs)
        if (encoding != AudioFormat.ENCODING_INVALID && sdk >= PlatformInfo.minSdkForEncoding(
                encoding
            )
        ) {
            val channelMask = PlatformInfo.channelMaskFor(format.channelCount)
            return if (channelMask == AudioFormat.CHANNEL_INVALID) {
                OffloadSupport.UNSUPPORTED
            } else {
                // The format builder throws IllegalArgumentException for combinations it rejects,
                // and that case also becomes UNSUPPORTED.
                val audioFormat = try {
                    AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .setEncoding(encoding)
                        .build()
                } catch (e: IllegalArgumentException) {
                    return OffloadSupport.UNSUPPORTED
                }
                // API 31 and above uses the newer query and API 29 to 30 the older one. For
                // example, 48000 Hz stereo on API 33 takes the first branch.
                if (sdk >= Build.VERSION_CODES.S) {
                    OffloadQueryApi31.query(audioFormat, attributes.platformAttributes(), variableRateSupported)
                } else {
                    OffloadQueryApi29.query(audioFormat, attributes.platformAttributes(), variableRateSupported)
                }
            }
        }
        return OffloadSupport.UNSUPPORTED
    }

    /**
     * The list in second holds alternating names and values. After validation, every pair whose
     * name matches case-insensitively is removed, and the new pair is appended at the end.
     */
    fun addHeader(name: String, value: String?) {
        val list = (second as TaggedCallback).values as ArrayList<String>
        if (name.isEmpty()) {
            Errors.reject("name is empty")
            return
        }
        for (i in name.indices) {
            val charAt = name[i]
            // Only codes 32 to 126 are allowed. A newline is reported as 0x0a, because %#04x pads
            // to four characters including the prefix.
            if (charAt.code <= 31 || charAt.code >= 127) {
                val format: String = String.format(
                    Locale.US,
                    "Unexpected char %#04x at %d in header name: %s",
                    Integer.valueOf(charAt.code),
                    Integer.valueOf(i),
                    name
                )
                // The method returns after reject, so an invalid header never reaches the list.
                Errors.reject(format)
                return
            }
        }
        if (value == null) {
            Errors.reject("value == null")
            return
        }
        for (i2 in value.indices) {
            val charAt2 = value[i2]
            if (charAt2.code <= 31 || charAt2.code >= 127) {
                val format2: String = String.format(
                    Locale.US,
                    "Unexpected char %#04x at %d in header value: %s",
                    Integer.valueOf(charAt2.code),
                    Integer.valueOf(i2),
                    value
                )
                Errors.reject(format2)
                return
            }
        }
        var index = 0
        while (index < list.size) {
            if (name.equals(list[index], true)) {
                list.removeAt(index)
                list.removeAt(index)
                // Two items were removed at index, so stepping back 2 and then forward 2 checks
                // the same position again. Example: with [A,1,b,2], adding "B" removes b and 2,
                // and the loop ends at index 2.
                index -= 2
            }
            index += 2
        }
        list.add(name)
        // Validation has already excluded codes up to 31, so trimming here only strips surrounding
        // spaces: "  x " becomes "x".
        list.add(value.trim { it <= ' ' })
    }

    override fun onMethodCall(call: MethodCallData, result: CallResult) {
        // When the reference no longer points at a box, the last cached map in first is returned,
        // which is null before any successful call.
        val box = (second as TaggedRef).target as KindedBox?
        if (box == null) {
            result.success(first as Map<*, *>?)
            return
        }
        if (call.method != "getKeyboardState") {
            result.notImplemented()
            return
        }
        try {
            // The unmodifiable map is a read-only view, not a copy, so later changes in the
            // tracker show through. It is cached in first for the fallback above.
            this.first = Collections.unmodifiableMap(((box.payload as Array<KeyHandler>)[0] as PressedKeyTracker).pressedKeys)
        } catch (e: IllegalStateException) {
            result.error("error", e.message, null)
            return
        }
        result.success(this.first as Map<*, *>?)
    }

    /**
     * Runs tasks one after another. first holds the tail future, which starts as a completed
     * future from the plain kind constructor. getAndSet swaps in the new tail atomically, so
     * concurrent callers each chain behind the previous one. The task starts only when the
     * previous future completes, on the given executor.
     */
    fun chainFuture(task: AsyncTask, executor: Executor): ListenableFuture<*> {
        val taskExecutor = TaskExecutor(RunState.NOT_RUN)
        taskExecutor.executor = executor
        taskExecutor.owner = this
        // The kind 2 start-once wrapper ensures the task body runs at most once, even if it is
        // triggered more than once.
        val startOnce = MessageDispatcher(2, taskExecutor, task)
        val settable = SettableResult()
        val previous = (first as AtomicReference<Any?>).getAndSet(settable) as ListenableFuture<*>
        val listenableTask = ListenableTask()
        listenableTask.runner = TaskRunner(listenableTask, startOnce)
        previous.addListener(listenableTask, taskExecutor)
        val future = FutureUtils.shield(listenableTask)
        val listener = CompletionListener(
            listenableTask,
            settable,
            previous,
            future,
            taskExecutor,
            5
        )
        val direct = DirectExecutor.INSTANCE
        // The same listener is attached to both the returned future and the task, and it runs
        // directly on the completing thread.
        future.addListener(listener, direct)
        listenableTask.addListener(listener, direct)
        return future
    }

    override fun toString(): String {
        when (kind) {
            // Kind 2 shows the wrapped task, and kind 14 shows the request URL.
            2 -> {
                return (second as AsyncTask).toString()
            }
            14 -> {
                val url = this.first as RequestUrl?
                return "Request{url=" + url + "}"
            }
            else -> return super.toString()
        }
    }

    /**
     * Each kind registers a handler on one named channel. Kinds 7, 12 and the default use JSON
     * calls; kinds 8 and 9 use the standard codec. The channel is stored in first before its
     * handler is set.
     */
    constructor(messenger: Messenger, kind: Int) : this(kind, null, null) {
        when (kind) {
            7 -> {
                val handler = DispatchHandler(this, 9)
                val channel = MethodChannelBridge(messenger, "flutter/platform", JsonCallCodec.INSTANCE, null)
                first = channel
                channel.setHandler(handler)
            }
            8 -> {
                val handler = TaggedCallback(this, 10)
                val channel = MethodChannelBridge(messenger, "flutter/platform_views_2", StandardCallCodec.INSTANCE, null)
                first = channel
                channel.setHandler(handler)
            }
            9 -> {
                val handler = TaggedRef(this, 12)
                val channel = MethodChannelBridge(messenger, "flutter/platform_views", StandardCallCodec.INSTANCE, null)
                first = channel
                channel.setHandler(handler)
            }
            12 -> {
                val handler = DispatchHandler(this, 13)
                val channel = MethodChannelBridge(messenger, "flutter/textinput", JsonCallCodec.INSTANCE, null)
                first = channel
                channel.setHandler(handler)
            }
            else -> {
                val handler = TaggedCallback(this, 8)
                val channel = MethodChannelBridge(messenger, "flutter/localization", JsonCallCodec.INSTANCE, null)
                first = channel
                channel.setHandler(handler)
            }
        }
    }

    /**
     * The flag is not stored, so both slots start as null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null, null)

    /**
     * The argument order is reversed: the second parameter goes into first and the first parameter
     * into second.
     */
    constructor(secondValue: Any?, firstValue: Any?, kind: Int, flag: Boolean) : this(kind, firstValue, secondValue)

    constructor(source: SourceHandle, ref: TaggedRef) : this(24, source, ref) {
        // This makes a two-way link: the passed reference now points back at this dispatcher
        // through a new tagged reference.
        ref.target = TaggedRef(this, 22)
    }

    constructor(ref: TaggedRef) : this(5, HashMap<Any?, Any?>(), ref)

    /**
     * Kind 14 copies the URL and builds a header list from the other dispatcher's header callback.
     */
    constructor(t: MessageDispatcher) : this(14, t.first as RequestUrl?, null) {
        val parts = t.second as TaggedCallback
        this.second = HeaderList(parts)
    }

    constructor(stage: Stage) : this(1, stage, BoundedCache(25))

    /**
     * The channel is not kept in a field; only the package manager is stored, in first.
     */
    constructor(messenger: Messenger, packageManager: PackageManager) : this(10, null, null) {
        val handler = DispatchHandler(this, 10)
        first = packageManager
        MethodChannelBridge(messenger, "flutter/processtext", StandardCallCodec.INSTANCE, null).setHandler(handler)
    }

    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            // Kind 16 sets up the map and empty state that applyEditingState expects.
            16 -> {
                first = HashMap<Any?, Any?>()
                second = KeyedValues.EMPTY
            }
            26 -> {
                first = AtomicLong()
                second = AtomicLong()
            }
            else -> {
                // The initial tail for chainFuture is already completed, so the first chained task
                // can start at once.
                first = AtomicReference<Any?>(CompletedFuture.EMPTY)
                second = KindedBox(25)
            }
        }
    }

    /**
     * Kind 21 copies, in key order, the record for each key in the flag set, so later lookups only
     * see flagged keys. A key missing from the array gives null, which fails the cast.
     */
    constructor(flags: FlagSet, array: SparseArray<*>) : this(
        21,
        flags,
        null
    ) {
        val flagArray = flags.flags
        val sparseArray = SparseArray<EventRecord>(flagArray.size())
        var i2 = 0
        while (i2 < flagArray.size()) {
            Checks.checkIndex(i2, flagArray.size())
            val keyAt = flagArray.keyAt(i2)
            val record = array.get(keyAt) as EventRecord
            sparseArray.append(keyAt, record)
            i2++
        }
        second = sparseArray
    }

    constructor(context: Context?, kind: Int) : this(kind, null, null) {
        when (kind) {
            // Kind 23 keeps only the application context, and second stays null until the first
            // offload query fills it. Other kinds keep the context and create a codec factory for
            // createRenderers.
            23 -> first = context?.applicationContext
            else -> {
                first = context
                second = CodecFactory(context, 0)
            }
        }
    }

    /**
     * Kind 4 pairs the crypto info with a new pattern of (0, 0).
     */
    constructor(cryptoInfo: MediaCodec.CryptoInfo) : this(4, cryptoInfo, MediaCodec.CryptoInfo.Pattern(0, 0))
}
