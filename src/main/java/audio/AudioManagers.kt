/*
 * Looks up the audio system service from the context and casts it to AudioManager.
 */
package audio

import android.content.Context
import android.media.AudioManager

object AudioManagers {
    fun get(context: Context): AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
