/*
 * Robolectric tests drive the built activity's messenger over platform channels with the JSON
 * codec by default and the binary codec where a handler uses it. They check effects on the window,
 * text input and keyboard state, and call MessageDispatcher parsing helpers directly. Error
 * answers arrive as ErrorReply and unhandled calls as NotImplemented.
 */
package app.channel

import android.content.Intent
import android.content.pm.*
import android.view.KeyEvent
import android.view.View.*
import engine.*
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import media.KeyedValues
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import platform.ConfigEntry
import platform.OverlayKind.*
import plugin.*
import style.OverlayStyle
import support.KindedBox

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val m = MessageDispatcher
    private val md = MessageDispatcher(16)
    private val std = StandardCallCodec.INSTANCE

    /**
     * Channel names get the "flutter/" prefix, and the JSON codec is used unless a test passes
     * std.
     */
    private fun call(ch: String, method: String, args: Any? = null, codec: PayloadCodec = JsonCallCodec.INSTANCE) =
        a.messenger.invokeMethod("flutter/$ch", codec, method, args)
    private fun sys(method: String, args: Any) = call("platform", "SystemChrome.$method", args)
    private fun names(vararg n: String) = JSONArray(n.toList())
    /**
     * Prefixes each name with "DeviceOrientation." before parsing.
     */
    private fun orient(vararg n: String) = m.parseDeviceOrientations(md, JSONArray(n.map { "DeviceOrientation.$it" }))
    private fun flags() = a.window.decorView.systemUiVisibility
    private fun style(s: String) = m.parseSystemUiOverlayStyle(md, JSONObject(s))
    /**
     * Returns the thrown exception's message so tests can compare it.
     */
    private inline fun <reified T : Throwable> fails(noinline block: () -> Unit) = assertThrows(T::class.java, block).message

    @Test fun platform() {
        assertNull(sys("setPreferredOrientations", names("DeviceOrientation.landscapeLeft")))
        // A landscapeLeft preference is expected to yield requested orientation 0, the value
        // orient gives when landscapeLeft comes first.
        assertEquals(0, a.requestedOrientation)
        sys("setEnabledSystemUIOverlays", JSONArray())
        // An empty overlay list is expected to hide both bars, giving exactly the fullscreen and
        // hide-navigation flags.
        assertEquals(SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags())
        sys("setEnabledSystemUIMode", "SystemUiMode.immersiveSticky")
        // Masked, so only the immersive-sticky bit is checked and other flags may also be set.
        assertEquals(SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags() and SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        sys("setSystemUIOverlayStyle", JSONObject("{statusBarColor:-16711936}"))
        assertEquals(-16711936, a.window.statusBarColor)
    }

    @Test fun textInput() {
        call("textinput", "TextInput.setEditingState",
            JSONObject("{text:'hi',selectionBase:1,selectionExtent:2,composingBase:-1,composingExtent:-1}"))
        // The editing state is expected as a Kotlin map with Int values; after clearClient it
        // becomes null.
        assertEquals(mapOf("text" to "hi", "selectionBase" to 1, "selectionExtent" to 2, "composingBase" to -1,
            "composingExtent" to -1), a.textInput.second)
        call("textinput", "TextInput.clearClient")
        assertNull(a.textInput.second)
    }

    @Test fun processText() {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { name = "x.Upper" }; nonLocalizedLabel = "Up" }
        Shadows.shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), info)
        // Registers one PROCESS_TEXT activity; the reply is expected to map the activity name to
        // its label.
        assertEquals(mapOf("x.Upper" to "Up"), call("processtext", "ProcessText.queryTextActions", null, std))
    }

    @Test fun keyboard() {
        // The event carries key code 29 and scan code 30 in the KeyEvent constructor's order.
        fun key(action: Int) = a.dispatchKeyEvent(KeyEvent(0, 0, action, 29, 0, 0, 0, 30))
        fun held() = call("keyboard", "getKeyboardState", null, std)
        key(KeyEvent.ACTION_DOWN)
        // The reply is expected to map scan code to key code as Longs; Int literals would not be
        // equal.
        assertEquals(mapOf(30L to 29L), held())
        key(KeyEvent.ACTION_UP)
        assertEquals(mapOf<Any, Any>(), held())
    }

    @Test fun viewsAndLocalizationNotImplemented() {
        assertEquals(List(3) { NotImplemented },
            listOf(call("platform_views", "x", null, std), call("platform_views_2", "x", null, std), call("localization", "x")))
    }

    @Test fun orientationRules() {
        assertEquals(1, orient("portraitUp", "landscapeLeft"))
        // The same two orientations in the other order give 0 instead of 1, so the expected result
        // depends on which comes first; an empty list gives -1.
        assertEquals(0, orient("landscapeLeft", "portraitUp"))
        assertEquals(-1, orient())
        assertEquals("No such DeviceOrientation: DeviceOrientation.x", fails<NoSuchFieldException> { orient("x") })
        // Over the channel the same failure becomes an ErrorReply with code "error", whose message
        // quotes the name as sent, here y without the prefix.
        assertEquals(ErrorReply("error", "No such DeviceOrientation: y", null), sys("setPreferredOrientations", names("y")))
    }

    @Test fun overlayRules() {
        fun overlays(vararg n: String) = m.parseSystemUiOverlays(md, JSONArray(n.map { "SystemUiOverlay.$it" }))
        // Order and duplicates are expected to be kept.
        assertEquals(listOf(BOTTOM_OVERLAYS, TOP_OVERLAYS, BOTTOM_OVERLAYS), overlays("bottom", "top", "bottom"))
        assertEquals("No such SystemUiOverlay: SystemUiOverlay.x", fails<NoSuchFieldException> { overlays("top", "x") })
        // Per OverlayStyle's rule, a null colour counts as not given, a missing brightness as 0,
        // and 'Brightness.dark' as 2.
        assertEquals(OverlayStyle(null, 0, null, 5, 2, null, null),
            style("{statusBarColor:null,systemNavigationBarColor:5,systemNavigationBarIconBrightness:'Brightness.dark'}"))
        fails<NoSuchFieldException> { style("{statusBarIconBrightness:'x'}") }
    }

    @Test fun throwingHandlerAnswersError() {
        // Sending an array where a mode string is expected makes the handler throw
        // ClassCastException, which comes back as an error reply.
        val e = sys("setEnabledSystemUIMode", JSONArray()) as ErrorReply
        assertEquals("error", e.code)
        assertTrue("${e.message}".contains("JSONArray cannot be cast"))
        // The details are expected to hold the exception line followed by the stack trace.
        assertTrue("${e.details}".contains("ClassCastException: ${e.message}\n\tat handlers.DispatchHandler"))
    }

    @Test fun undecodableMessageAnswersNull() {
        // Byte 99 is not a tag StandardCallCodec reads, so decoding throws; the messenger is
        // expected to answer null.
        assertNull(a.messenger.send("firestore.documentReferenceGet", ByteBuffer.wrap(byteArrayOf(99))))
    }

    @Test fun keyedState() {
        // md.first is expected to be a HashMap; the null key lists the keys that applyEditingState
        // compares.
        val keys = md.first as HashMap<Any?, Any?>
        keys[null] = listOf("a")
        md.second = KeyedValues(mapOf("a" to 1))
        val agreeing = KeyedValues(mapOf("a" to 1, "b" to 2))
        m.applyEditingState(md, agreeing)
        assertSame(agreeing, md.second)
        // A value that disagrees on key "a" is expected to throw NullPointerException.
        fails<NullPointerException> { m.applyEditingState(md, KeyedValues(mapOf("a" to 3))) }
        keys.clear()
        keys["k"] = 0
        // With the keys replaced by "k", applying EMPTY is expected to throw and leave md.second
        // unchanged.
        fails<IllegalStateException> { m.applyEditingState(md, KeyedValues.EMPTY) }
        assertSame(agreeing, md.second)
    }

    @Test fun settingsReplyRemovesEntry() {
        val (entry, other) = listOf(ConfigEntry(3), ConfigEntry(4))
        val queue = ConcurrentLinkedQueue(listOf(entry, other))
        // Replying through a dispatcher built with the entry and a box holding the queue is
        // expected to remove just that entry.
        MessageDispatcher(11, entry, KindedBox(0).also { it.payload = queue }).reply(null)
        assertEquals(listOf(other), queue.toList())
    }
}
