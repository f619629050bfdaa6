// Stand-in for the media player library's image decoder factory.
package imaging

import android.content.Context

class DecoderFactory {
    var context: Context? = null
}
