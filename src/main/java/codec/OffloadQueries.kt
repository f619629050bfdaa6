/*
 * Asks the platform whether audio in a given format and with given attributes can be played
 * through offload, and turns the answer into OffloadSupport. One object uses the older yes-or-no
 * query; the other uses the newer one, which also reports gapless support.
 */
package codec

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import audiosink.OffloadSupport

/** API 29 tells only whether the format can be offloaded, not whether gaplessly. */
object OffloadQueryApi29 {
    fun query(format: AudioFormat, attributes: AudioAttributes, variableRateSupported: Boolean): OffloadSupport =
        if (AudioManager.isOffloadedPlaybackSupported(format, attributes)) OffloadSupport(true, false, variableRateSupported)
        else OffloadSupport.UNSUPPORTED
}

/**
 * Speed-change support is never asked of the platform: both queries copy the caller's
 * variableRateSupported into the result whenever offload is possible.
 */
object OffloadQueryApi31 {
    fun query(format: AudioFormat, attributes: AudioAttributes, variableRateSupported: Boolean): OffloadSupport =
        when (val support = AudioManager.getPlaybackOffloadSupport(format, attributes)) {
            // Any answer other than NOT_SUPPORTED counts as offloadable; gapless is set only for
            // PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED.
            AudioManager.PLAYBACK_OFFLOAD_NOT_SUPPORTED -> OffloadSupport.UNSUPPORTED
            else -> OffloadSupport(true, support == AudioManager.PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED, variableRateSupported)
        }
}
