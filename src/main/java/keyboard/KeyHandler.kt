/*
 * Handles one key event and returns whether it consumed it.
 */
package keyboard

import android.view.KeyEvent

interface KeyHandler {
    fun handleEvent(event: KeyEvent): Boolean
}
