// Stand-in for the media player library's metadata renderer.
package metadata

import android.os.Looper
import media.MediaRenderer
import media.RendererEventSink

class MetadataRenderer(val sink: RendererEventSink, val looper: Looper) : MediaRenderer
