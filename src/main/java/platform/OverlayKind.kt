/*
 * Pairs each overlay kind with the encoded name that channel messages use for it.
 */
package platform

enum class OverlayKind(val encodedName: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom"),
}
