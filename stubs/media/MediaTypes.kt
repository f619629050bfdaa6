// Stand-in for the media player library's renderer types and audio processor chain.
package media

import audio.RateProcessor
import audio.SampleProcessor
import audiosink.SilenceTrimProcessor

interface MediaRenderer

interface RendererEventSink

class ProcessorChain {
    lateinit var processors: Array<SampleProcessor?>
    lateinit var trimmer: SilenceTrimProcessor
    lateinit var rateProcessor: RateProcessor
}
