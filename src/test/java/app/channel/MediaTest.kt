/*
 * Runs under Robolectric against MessageDispatcher in its media roles. Built with a context and
 * kind 0, it creates a fixed list of renderers and configures the video builder and audio
 * processor chain. With kind 23 it answers audio offload support from the platform, which
 * ShadowAudioSystem controls, and keeps one platform answer in second to use on later calls. Built
 * from a FlagSet and a SparseArray, it copies only the records whose keys appear among the flags.
 */
package app.channel

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.util.SparseBooleanArray
import audiosink.AudioTrackRenderer
import audiosink.OffloadSupport
import events.EventRecord
import image.ImageRenderer
import media.RendererEventSink
import mediacommon.FlagSet
import mediacommon.PlaybackAttributes
import mediacommon.TrackFormat
import metadata.MetadataRenderer
import motion.MotionRenderer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioSystem
import subtitle.SubtitleRenderer
import video.VideoTrackRenderer

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /**
     * Robolectric's application context lets renderers be built and audio queried without a
     * device.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The defaults describe 44.1 kHz stereo MP3; each call changes one field to reach a refusal.
     */
    private fun offload(md: MessageDispatcher, rate: Int = 44100, mime: String = "audio/mpeg", channels: Int = 2) =
        md.getOffloadPlaybackSupport(PlaybackAttributes(), TrackFormat(rate, channels, mime, null))

    @Test fun createRenderersInOrder() {
        val handler = Handler(Looper.getMainLooper())
        val video = object : RendererEventSink {}
        val other = object : RendererEventSink {}
        // The video sink is given only to the video renderer's builder; the other sink serves the
        // remaining renderers.
        val renderers = MessageDispatcher(context, 0).createRenderers(handler, video, other, other, other)
        // Seven renderers are expected in this fixed order, with metadata appearing twice.
        assertEquals(
            listOf(VideoTrackRenderer::class, AudioTrackRenderer::class, SubtitleRenderer::class, MetadataRenderer::class,
                MetadataRenderer::class, MotionRenderer::class, ImageRenderer::class),
            renderers.map { it::class })
        val builder = (renderers[0] as VideoTrackRenderer).builder
        assertEquals(listOf(5000L, handler, video, 50, true),
            listOf(builder.timeoutMs, builder.handler, builder.listener, builder.frameLimit, builder.built))
        val chain = (renderers[1] as AudioTrackRenderer).sink.chain
        // The processor array holds exactly the chain's trimmer and rate processor instances, in
        // that order.
        assertEquals(listOf(chain.trimmer, chain.rateProcessor), chain.processors.toList())
    }

    @Test fun offloadUnsupportedWithoutRateEncodingOrMask() {
        val md = MessageDispatcher(context, 23)
        assertEquals(OffloadSupport.UNSUPPORTED, offload(md, rate = -1))
        assertNull(md.second) // returned before asking the platform
        // A FLAC mime type and nine channels are refused as well.
        assertEquals(OffloadSupport.UNSUPPORTED, offload(md, mime = "audio/flac"))
        assertEquals(OffloadSupport.UNSUPPORTED, offload(md, channels = 9))
    }

    @Test fun offloadAnswersWhatThePlatformSays() {
        val md = MessageDispatcher(context, 23)
        // This format matches the offload defaults, so the shadow's registered answer applies to
        // those calls.
        val format = AudioFormat.Builder().setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
            .setEncoding(AudioFormat.ENCODING_MP3).build()
        val attributes = AudioAttributes.Builder().build()
        // Before any answer is registered, the platform reports no support.
        assertEquals(OffloadSupport.UNSUPPORTED, offload(md))
        ShadowAudioSystem.setOffloadPlaybackSupport(format, attributes, AudioManager.PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED)
        // Gapless support follows the platform answer, and the third field follows the value kept
        // in md.second.
        assertEquals(OffloadSupport(true, true, false), offload(md))
        assertEquals(false, md.second) // Robolectric's getParameters answers null
        md.second = true // a kept answer is reused, not asked again
        ShadowAudioSystem.setOffloadPlaybackSupport(format, attributes, AudioManager.PLAYBACK_OFFLOAD_SUPPORTED)
        // The platform now says plain support, so gapless becomes false, while the forced true in
        // second gives true as the third field.
        assertEquals(OffloadSupport(true, false, true), offload(md))
    }

    @Test fun eventsCopyFlaggedRecords() {
        val flags = SparseBooleanArray().apply { put(3, true); put(7, false) }
        val three = EventRecord()
        val seven = EventRecord()
        val records = SparseArray<EventRecord>().apply { put(3, three); put(5, EventRecord()); put(7, seven) }
        val md = MessageDispatcher(FlagSet(flags), records)
        val copied = md.second as SparseArray<*>
        // Keys 3 and 7 are copied because both appear among the flags, even though 7's flag is
        // false; key 5 has no flag and is left out, and the same record instances are kept.
        assertEquals(listOf(3 to three, 7 to seven), (0 until copied.size()).map { copied.keyAt(it) to copied.valueAt(it) })
        // isFlagSet reads the flag's value, and a key with no flag gives false.
        assertEquals(listOf(true, false, false), listOf(md.isFlagSet(3), md.isFlagSet(7), md.isFlagSet(5)))
    }
}
