/*
 * A down event adds or overwrites the entry for its scan code, so key repeats keep one entry; an
 * up event removes it, and other actions are ignored. Returning false leaves the event unconsumed.
 */
package keyboard

import android.view.KeyEvent

// Keeps the keys held down, scan code to key code; it never consumes an event.
class PressedKeyTracker : KeyHandler {
    val pressedKeys = HashMap<Long, Long>()

    override fun handleEvent(event: KeyEvent): Boolean {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> pressedKeys[event.scanCode.toLong()] = event.keyCode.toLong()
            KeyEvent.ACTION_UP -> pressedKeys.remove(event.scanCode.toLong())
        }
        return false
    }
}
