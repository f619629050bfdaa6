/*
 * Maps a MIME type, plus its codecs string for AAC, to an AudioFormat encoding;
 * PlatformInfo.minSdkForEncoding takes that result.
 */
package mediacommon

import android.media.AudioFormat

/**
 * Example: codecs "mp4a.40.29" leaves "29", giving HE-AAC v2, while null codecs, no "mp4a.40."
 * marker, or a trailing suffix such as "5,x" fall back to AAC LC. ENCODING_INVALID marks a MIME
 * type with no listed compressed encoding.
 */
object MimeEncodings {
    /** The AudioFormat encoding of a compressed audio MIME type, ENCODING_INVALID when it has none. */
    fun encodingOf(mime: String, codecs: String?): Int = when (mime) {
        "audio/mpeg" -> AudioFormat.ENCODING_MP3
        // AAC by the MPEG-4 audio object type in "mp4a.40.<type>" (RFC 6381).
        "audio/mp4a-latm" -> when (codecs?.substringAfter("mp4a.40.", "")) {
            "5" -> AudioFormat.ENCODING_AAC_HE_V1
            "29" -> AudioFormat.ENCODING_AAC_HE_V2
            "39" -> AudioFormat.ENCODING_AAC_ELD
            "42" -> AudioFormat.ENCODING_AAC_XHE
            else -> AudioFormat.ENCODING_AAC_LC
        }
        "audio/ac3" -> AudioFormat.ENCODING_AC3
        "audio/eac3" -> AudioFormat.ENCODING_E_AC3
        "audio/eac3-joc" -> AudioFormat.ENCODING_E_AC3_JOC
        "audio/ac4" -> AudioFormat.ENCODING_AC4
        "audio/vnd.dts" -> AudioFormat.ENCODING_DTS
        "audio/vnd.dts.hd" -> AudioFormat.ENCODING_DTS_HD
        "audio/true-hd" -> AudioFormat.ENCODING_DOLBY_TRUEHD
        "audio/opus" -> AudioFormat.ENCODING_OPUS
        else -> AudioFormat.ENCODING_INVALID
    }
}
