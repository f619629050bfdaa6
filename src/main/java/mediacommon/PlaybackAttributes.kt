/*
 * Builds a new default AudioAttributes on every call and keeps no state.
 */
package mediacommon

import android.media.AudioAttributes

class PlaybackAttributes {
    fun platformAttributes(): AudioAttributes = AudioAttributes.Builder().build()
}
