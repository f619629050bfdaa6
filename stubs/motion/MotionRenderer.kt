// Stand-in for the media player library's camera motion renderer.
package motion

import media.MediaRenderer

class MotionRenderer : MediaRenderer
