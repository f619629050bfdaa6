// Stand-in for the media player library's video renderer and its builder.
package video

import android.content.Context
import android.os.Handler
import codec.CodecFactory
import media.MediaRenderer
import media.RendererEventSink

class VideoRendererBuilder(val context: Context) {
    var codecFactory: CodecFactory? = null
    var timeoutMs = 0L
    var handler: Handler? = null
    var listener: RendererEventSink? = null
    var frameLimit = 0
    var built = false
}

class VideoTrackRenderer(val builder: VideoRendererBuilder) : MediaRenderer
