// Stand-in for the media player library's text renderer.
package subtitle

import android.os.Looper
import media.MediaRenderer
import media.RendererEventSink

class SubtitleRenderer(val sink: RendererEventSink, val looper: Looper) : MediaRenderer
