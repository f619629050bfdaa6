/*
 * Two lookups for audio output: the platform level that introduced an encoding constant, and the
 * channel mask for a channel count.
 */
package mediautil

import android.media.AudioFormat
import android.os.Build

object PlatformInfo {
    /** The API level that added the encoding constant (of those MimeEncodings gives). */
    fun minSdkForEncoding(encoding: Int): Int = when (encoding) {
        // Encodings not listed, ENCODING_INVALID included, fall to the else branch and get P.
        AudioFormat.ENCODING_AC3, AudioFormat.ENCODING_E_AC3 -> Build.VERSION_CODES.LOLLIPOP
        AudioFormat.ENCODING_DTS, AudioFormat.ENCODING_DTS_HD -> Build.VERSION_CODES.M
        AudioFormat.ENCODING_DOLBY_TRUEHD -> Build.VERSION_CODES.N_MR1
        AudioFormat.ENCODING_OPUS -> Build.VERSION_CODES.R
        else -> Build.VERSION_CODES.P // MP3, the AAC profiles, E-AC-3 JOC, AC-4
    }

    /**
     * Odd counts add a center channel to the even layout just below them. Example: 5 channels give
     * QUAD plus front center, while 0, a negative count or more than 8 give CHANNEL_INVALID.
     */
    fun channelMaskFor(channelCount: Int): Int = when (channelCount) {
        1 -> AudioFormat.CHANNEL_OUT_MONO
        2 -> AudioFormat.CHANNEL_OUT_STEREO
        3 -> AudioFormat.CHANNEL_OUT_STEREO or AudioFormat.CHANNEL_OUT_FRONT_CENTER
        4 -> AudioFormat.CHANNEL_OUT_QUAD
        5 -> AudioFormat.CHANNEL_OUT_QUAD or AudioFormat.CHANNEL_OUT_FRONT_CENTER
        6 -> AudioFormat.CHANNEL_OUT_5POINT1
        7 -> AudioFormat.CHANNEL_OUT_5POINT1 or AudioFormat.CHANNEL_OUT_BACK_CENTER
        8 -> AudioFormat.CHANNEL_OUT_7POINT1_SURROUND
        else -> AudioFormat.CHANNEL_INVALID
    }
}
