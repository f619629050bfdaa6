// Stand-in for the media player library's image renderer.
package image

import imaging.DecoderFactory
import media.MediaRenderer

class ImageRenderer(val decoderFactory: DecoderFactory) : MediaRenderer
