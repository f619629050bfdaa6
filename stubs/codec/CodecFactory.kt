// Stand-in for the media player library's codec factory.
package codec

import android.content.Context

class CodecFactory(val context: Context?, val kind: Int)
