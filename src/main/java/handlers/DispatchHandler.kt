/*
 * Answers platform method calls for three channels, chosen by kind. The system chrome calls change
 * the Activity's orientation, bar visibility and bar styling; the text-action query lists the
 * activities that handle text processing; the text-input calls store or clear an editing state on
 * the owner. Arguments are parsed by MessageDispatcher helpers and then applied to the window or
 * its decor view, and each call gets exactly one reply.
 */
package handlers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import app.channel.MessageDispatcher
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import platform.OverlayKind
import plugin.CallHandler
import plugin.CallResult
import plugin.MethodCallData
import style.OverlayStyle

// The calls of flutter/platform (kind 9), flutter/processtext (10) and flutter/textinput (13).
@Suppress("DEPRECATION")
class DispatchHandler(private val owner: MessageDispatcher, private val kind: Int) : CallHandler {
    override fun onMethodCall(call: MethodCallData, result: CallResult) {
        val args = call.arguments
        try {
            // Matching on the (kind, method) pair keeps a method name from being answered on the
            // wrong channel; an unknown pair returns not implemented.
            when (kind to call.method) {
                9 to "SystemChrome.setPreferredOrientations" ->
                    activity().requestedOrientation = MessageDispatcher.parseDeviceOrientations(owner, args as JSONArray)
                9 to "SystemChrome.setEnabledSystemUIOverlays" ->
                    showOverlays(MessageDispatcher.parseSystemUiOverlays(owner, args as JSONArray))
                9 to "SystemChrome.setEnabledSystemUIMode" ->
                    setMode(MessageDispatcher.parseSystemUiMode(owner, args as String))
                9 to "SystemChrome.setSystemUIOverlayStyle" ->
                    setStyle(MessageDispatcher.parseSystemUiOverlayStyle(owner, args as JSONObject))
                10 to "ProcessText.queryTextActions" -> {
                    val packageManager = owner.first as PackageManager
                    // Returns early because the reply is the map from activity class name to
                    // label; every other branch falls through to success(null).
                    return result.success(packageManager.queryIntentActivities(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), 0)
                        .associate { it.activityInfo.name to it.loadLabel(packageManager).toString() })
                }
                13 to "TextInput.setEditingState" -> with(args as JSONObject) {
                    // owner.second is overwritten with the built state; clearClient sets it back
                    // to null.
                    owner.second = MessageDispatcher.buildEditingState(
                        getString("text"), getInt("selectionBase"), getInt("selectionExtent"),
                        getInt("composingBase"), getInt("composingExtent")
                    )
                }
                13 to "TextInput.clearClient" -> owner.second = null
                else -> return result.notImplemented()
            }
        } catch (e: NoSuchFieldException) {
            // Only NoSuchFieldException, which ChannelValues.parseBrightness throws for an unknown
            // name, and JSONException become error replies; a ClassCastException from a wrong
            // argument type propagates out.
            return result.error("error", e.message, null)
        } catch (e: JSONException) {
            return result.error("error", e.message, null)
        }
        result.success(null)
    }

    /**
     * For kind 9, owner.second must hold an Activity, or the cast throws ClassCastException.
     */
    private fun activity() = owner.second as Activity

    private fun decorView() = activity().window.decorView

    // Overlays not listed are hidden: the top one is the status bar, the bottom one the navigation bar.
    private fun showOverlays(overlays: List<OverlayKind>) {
        // Replaces the whole visibility value, dropping any flag set before. Example:
        // [TOP_OVERLAYS] gives VISIBLE, which adds no bit, or HIDE_NAVIGATION, so only the
        // navigation bar hides.
        decorView().systemUiVisibility =
            (if (OverlayKind.TOP_OVERLAYS in overlays) View.SYSTEM_UI_FLAG_VISIBLE else View.SYSTEM_UI_FLAG_FULLSCREEN) or
                (if (OverlayKind.BOTTOM_OVERLAYS in overlays) View.SYSTEM_UI_FLAG_VISIBLE else View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    // Modes 1 to 4: leanBack, immersive, immersiveSticky, edgeToEdge.
    private fun setMode(mode: Int) {
        // The layout flags keep content laid out as if both bars were hidden, so it does not move
        // when they appear; edge-to-edge uses these flags alone.
        val layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val hidden = layout or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        // Mode 4 and any unlisted value fall to the else branch, which shows both bars.
        decorView().systemUiVisibility = when (mode) {
            1 -> hidden
            2 -> hidden or View.SYSTEM_UI_FLAG_IMMERSIVE
            3 -> hidden or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            else -> layout
        }
    }

    private fun setStyle(style: OverlayStyle) {
        val window = activity().window
        // Each null style field leaves the window's current setting unchanged.
        style.statusBarColor?.let { window.statusBarColor = it }
        style.systemNavigationBarColor?.let { window.navigationBarColor = it }
        style.systemNavigationBarDividerColor?.let { window.navigationBarDividerColor = it }
        style.systemStatusBarContrastEnforced?.let { window.isStatusBarContrastEnforced = it }
        style.systemNavigationBarContrastEnforced?.let { window.isNavigationBarContrastEnforced = it }
        // Reading the flags first keeps the other visibility flags while only the two light-bar
        // bits change.
        var flags = window.decorView.systemUiVisibility
        flags = applyIconBrightness(flags, style.statusBarIconBrightness, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        flags = applyIconBrightness(flags, style.systemNavigationBarIconBrightness, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        window.decorView.systemUiVisibility = flags
    }

    // Dark icons (2) are what a "light bar" flag asks for; light icons (1) clear it; 0 leaves it.
    private fun applyIconBrightness(flags: Int, brightness: Int, lightBarFlag: Int) = when (brightness) {
        // Example: flags 0 with brightness 2 set the light-bar flag, and brightness 1 on that
        // result clears it again.
        2 -> flags or lightBarFlag
        1 -> flags and lightBarFlag.inv()
        else -> flags
    }
}
