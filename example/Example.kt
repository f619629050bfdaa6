/*
 * Builds MainActivity through its full lifecycle, takes its HostMessenger, and sends method calls
 * and raw messages to the channels the activity registered, printing whatever each send returns.
 * Platform and text-input calls are followed by reads of the activity's window and text-input
 * state, so the printed lines show side effects as well as replies. Firestore messages go out as
 * positional ArrayLists in StandardCallCodec, and their order matters: documents are written
 * before they are read or queried, the network is disabled and re-enabled around one get, and
 * terminate precedes clearPersistence.
 */
package app.channel

import android.view.KeyEvent
import messages.AggregateSpec
import messages.ChannelOptions
import messages.ChannelPayload
import messages.ChannelRequestHandle
import messages.DocumentReference
import messages.QueryAggregations
import messages.QueryOptions
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.JsonCallCodec
import plugin.PayloadCodec
import plugin.StandardCallCodec

// The start under Robolectric: plays the Dart side on every channel and prints each reply.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // setup() drives the activity through onCreate, so every handler is registered before
        // messenger is read on the next line.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.messenger
        // The codec must match the one the channel was bound with: JSON for platform, text input
        // and localization, standard for the others.
        fun call(channel: String, codec: PayloadCodec, method: String, args: Any?) =
            println("$channel $method -> ${messenger.invokeMethod(channel, codec, method, args)}")
        // The varargs are spread into an ArrayList because CallbackDispatcher.onMessage casts
        // every message to ArrayList and reads arguments by position, so each call here must
        // follow the layout of its kind.
        fun firestore(operation: String, vararg args: Any?) =
            println("firestore.$operation -> ${messenger.sendMessage("firestore.$operation", StandardCallCodec.INSTANCE, arrayListOf(*args))}")

        call("flutter/platform", JsonCallCodec.INSTANCE, "SystemChrome.setPreferredOrientations",
            JSONArray(listOf("DeviceOrientation.portraitUp", "DeviceOrientation.landscapeLeft")))
        call("flutter/platform", JsonCallCodec.INSTANCE, "SystemChrome.setPreferredOrientations", JSONArray(listOf("DeviceOrientation.sideways")))
        call("flutter/platform", JsonCallCodec.INSTANCE, "SystemChrome.setEnabledSystemUIOverlays", JSONArray(listOf("SystemUiOverlay.top")))
        call("flutter/platform", JsonCallCodec.INSTANCE, "SystemChrome.setEnabledSystemUIMode", "SystemUiMode.immersiveSticky")
        // 0xFF336699 is a Long literal; toInt() keeps its low 32 bits, giving -13408615, which has
        // the same ARGB bits as an Int.
        call("flutter/platform", JsonCallCodec.INSTANCE, "SystemChrome.setSystemUIOverlayStyle",
            JSONObject(mapOf("statusBarColor" to 0xFF336699.toInt(), "statusBarIconBrightness" to "Brightness.dark")))
        // Reading the window right after the platform calls shows whether those calls changed the
        // activity.
        println("activity: orientation=${activity.requestedOrientation} uiFlags=0x${Integer.toHexString(activity.window.decorView.systemUiVisibility)}" +
            " statusBarColor=0x${Integer.toHexString(activity.window.statusBarColor)}")
        call("flutter/textinput", JsonCallCodec.INSTANCE, "TextInput.setEditingState", JSONObject(mapOf("text" to "hello",
            "selectionBase" to 1, "selectionExtent" to 3, "composingBase" to -1, "composingExtent" to -1)))
        // The state is printed before and after clearClient so the effect of clearing is visible.
        println("editing state: ${activity.textInput.second}")
        call("flutter/textinput", JsonCallCodec.INSTANCE, "TextInput.clearClient", null)
        println("editing state: ${activity.textInput.second}")
        call("flutter/processtext", StandardCallCodec.INSTANCE, "ProcessText.queryTextActions", null)
        // The key goes through MainActivity.dispatchKeyEvent, which feeds the tracker that the
        // keyboard channel reads, so getKeyboardState then has a pressed key to report.
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30))
        call("flutter/keyboard", StandardCallCodec.INSTANCE, "getKeyboardState", null)
        call("flutter/platform_views", StandardCallCodec.INSTANCE, "create", null)
        call("flutter/platform_views_2", StandardCallCodec.INSTANCE, "create", null)
        call("flutter/localization", JsonCallCodec.INSTANCE, "Localization.getStringResource", null)

        // Every Firestore message except setLoggingEnabled carries this handle first.
        val app = ChannelRequestHandle("example")
        firestore("setLoggingEnabled", true)
        firestore("documentReferenceSet", app, DocumentReference("cities/sf", mapOf("name" to "SF", "pop" to 870L), false))
        firestore("documentReferenceUpdate", app, DocumentReference("cities/sf", mapOf("pop" to 880L), null))
        // Each batch entry is a two-element list of an operation name and a document reference.
        firestore("writeBatchCommit", app, listOf(listOf("set", DocumentReference("cities/la", mapOf("name" to "LA", "pop" to 3900L), false)),
            listOf("set", DocumentReference("cities/ny", mapOf("name" to "NY", "pop" to 8300L), false))))
        firestore("documentReferenceGet", app, DocumentReference("cities/sf", null, null))
        firestore("queryGet", app, "cities", false,
            QueryOptions(listOf(listOf("pop", ">", 1000L)), listOf(listOf("pop", true)), 1L), ChannelOptions("server"))
        // Three specs give three aggregate fields: a count with no field, then a sum and an
        // average over pop.
        firestore("aggregateQuery", app, "cities", QueryOptions(listOf(), listOf(), null), QueryAggregations("server"),
            listOf(AggregateSpec(AggregateSpec.Type.COUNT, null), AggregateSpec(AggregateSpec.Type.SUM, "pop"),
                AggregateSpec(AggregateSpec.Type.AVERAGE, "pop")), false)
        firestore("documentReferenceDelete", app, DocumentReference("cities/ny", null, null))
        firestore("loadBundle", app, listOf(DocumentReference("towns/a", mapOf("pop" to 5L), false),
            DocumentReference("towns/b", mapOf("pop" to 7L), false)), mapOf("towns" to "towns"))
        firestore("namedQueryGet", app, "towns", ChannelOptions("cache"))
        firestore("persistenceCacheIndexManagerRequest", app, ChannelPayload("enableIndexAutoCreation"))
        firestore("setIndexConfiguration", app, "{\"indexes\":[]}")
        firestore("waitForPendingWrites", app)
        // The get between disableNetwork and enableNetwork runs while the network is off.
        firestore("disableNetwork", app)
        firestore("documentReferenceGet", app, DocumentReference("cities/la", null, null))
        firestore("enableNetwork", app)
        // terminate is sent before clearPersistence, so clearing runs on a terminated instance.
        firestore("terminate", app)
        firestore("clearPersistence", app)
    }
}
