// Stand-in for the media player library's audio output: renderer, sink, capabilities, track factory, silence trimmer.
package audiosink

import android.content.Context
import android.os.Handler
import audio.SampleProcessor
import codec.CodecFactory
import holders.Slots
import media.MediaRenderer
import media.RendererEventSink

/**
 * This stub's renderer has an empty body, so unlike the library's it plays nothing.
 */
class AudioTrackRenderer(
    val context: Context,
    val codecFactory: CodecFactory?,
    val handler: Handler,
    val eventSink: RendererEventSink,
    val sink: AudioOutputSink
) : MediaRenderer

class AudioOutputSink(builder: AudioSinkBuilder) {
    val chain = builder.processorChain
    val capabilities = builder.capabilitiesReceiver
}

class CapabilitiesReceiver(val slots: Slots)

class OutputCapabilities {
    companion object {
        val DEFAULT = OutputCapabilities()
    }
}

class TrackFactory {
    companion object {
        val DEFAULT = TrackFactory()
    }
}

class SilenceTrimProcessor : SampleProcessor
