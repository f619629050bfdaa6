// Stand-in for the media player library's audio output: renderer, sink, capabilities, track factory, silence trimmer.
package audiosink

import android.content.Context
import android.os.Handler
import audio.SampleProcessor
import codec.CodecFactory
import com.google.android.gms.internal.firebase_auth_api.q2_2
import holders.Slots
import media.MediaRenderer
import media.ProcessorChain
import media.RendererEventSink

class AudioTrackRenderer(
    val context: Context,
    val codecFactory: CodecFactory?,
    val handler: Handler,
    val eventSink: RendererEventSink,
    val sink: AudioOutputSink
) : MediaRenderer

class AudioOutputSink(builder: q2_2) {
    val chain = builder.d as ProcessorChain
    val capabilities = builder.f as CapabilitiesReceiver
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
