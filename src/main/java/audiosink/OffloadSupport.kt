/*
 * Three offload capability flags; UNSUPPORTED, with all three false, is what the offload queries
 * return when the platform refuses.
 */
package audiosink

data class OffloadSupport(val isFormatSupported: Boolean, val isGaplessSupported: Boolean, val isSpeedChangeSupported: Boolean) {
    companion object {
        val UNSUPPORTED = OffloadSupport(false, false, false)
    }
}
