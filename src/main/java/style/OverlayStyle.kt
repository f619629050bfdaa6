package style

// Brightness: 1 light, 2 dark, 0 not given; a null field was not given.
data class OverlayStyle(
    val statusBarColor: Int?,
    val statusBarIconBrightness: Int,
    val systemStatusBarContrastEnforced: Boolean?,
    val systemNavigationBarColor: Int?,
    val systemNavigationBarIconBrightness: Int,
    val systemNavigationBarDividerColor: Int?,
    val systemNavigationBarContrastEnforced: Boolean?,
)
