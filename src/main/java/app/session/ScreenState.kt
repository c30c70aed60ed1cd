package app.session

/**
 * Window width class (breakpoints in [WindowSizeClassProvider]); also known as
 * `session.WindowSizeClass`. The Java code names the entries Compact ... XLarge.
 */
enum class ScreenState {
    COMPACT, MEDIUM, EXPANDED, LARGE, EXTRA_LARGE;

    companion object {
        @JvmField val Compact = COMPACT
        @JvmField val Medium = MEDIUM
        @JvmField val Expanded = EXPANDED
        @JvmField val Large = LARGE
        @JvmField val XLarge = EXTRA_LARGE
    }
}
