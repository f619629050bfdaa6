/*
 * In onCreate builds one HostMessenger and constructs MessageDispatcher objects against it,
 * keeping the platform and text-input ones in fields for later inspection, wiring the keyboard
 * channel to a handler that reads the same PressedKeyTracker that dispatchKeyEvent feeds, and
 * registering one CallbackDispatcher per Firestore operation. All binding happens in onCreate, so
 * messenger and the lateinit fields are unset before it runs.
 */
package app.channel

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import common.TaggedRef
import engine.HostMessenger
import holders.Slots
import keyboard.KeyHandler
import keyboard.PressedKeyTracker
import messages.FirestoreInstance
import plugin.MethodChannelBridge
import plugin.StandardCallCodec
import support.KindedBox

// Binds every channel of the app on the engine's messenger.
class MainActivity : Activity() {
    lateinit var messenger: HostMessenger
    lateinit var platform: MessageDispatcher
    lateinit var textInput: MessageDispatcher
    private val tracker = PressedKeyTracker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messenger = HostMessenger()
        platform = MessageDispatcher(messenger, 7)
        // Gives the platform dispatcher this activity, whose window state Example reads after
        // platform calls.
        platform.second = this
        MessageDispatcher(messenger, 8)
        MessageDispatcher(messenger, 9)
        textInput = MessageDispatcher(messenger, 12)
        MessageDispatcher(messenger, 6)
        MessageDispatcher(messenger, packageManager)
        val ref = TaggedRef(this, 0)
        // The box holds the tracker field itself, so the keyboard handler sees the keys that
        // dispatchKeyEvent records.
        ref.target = KindedBox(0).also { it.payload = arrayOf<KeyHandler>(tracker) }
        MethodChannelBridge(messenger, "flutter/keyboard", StandardCallCodec.INSTANCE, null).setHandler(MessageDispatcher(ref))
        // One basic message channel per Firestore operation, kinds 13 to 29 in this order.
        val plugin = FirestoreInstance()
        listOf(
            "writeBatchCommit", "namedQueryGet", "persistenceCacheIndexManagerRequest", "loadBundle",
            "clearPersistence", "disableNetwork", "enableNetwork", "terminate", "waitForPendingWrites",
            "setIndexConfiguration", "setLoggingEnabled", "documentReferenceSet", "documentReferenceUpdate",
            "documentReferenceGet", "documentReferenceDelete", "queryGet", "aggregateQuery",
        ).forEachIndexed { index, operation ->
            val slots = Slots()
            slots.first = messenger
            slots.second = "firestore.$operation"
            slots.third = StandardCallCodec.INSTANCE
            // The handler name and the slots' channel name are the same string; the last entry,
            // aggregateQuery at index 16, gets kind 29 and takes the default branch of onMessage.
            messenger.setMessageHandler("firestore.$operation", MessageDispatcher(19, CallbackDispatcher(plugin, 13 + index), slots))
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The tracker is updated before the superclass handles the event, whatever that returns.
        tracker.handleEvent(event)
        return super.dispatchKeyEvent(event)
    }
}
