package session

import app.session.ScreenState

/**
 * The window width class under the names My lists uses, one per [ScreenState]: phone
 * (COMPACT) up to very wide (EXTRA_LARGE).
 */
enum class WindowSizeClass {
    COMPACT, MEDIUM, EXPANDED, LARGE, EXTRA_LARGE;

    companion object {
        fun of(state: ScreenState): WindowSizeClass = when (state) {
            ScreenState.Compact -> COMPACT
            ScreenState.Medium -> MEDIUM
            ScreenState.Expanded -> EXPANDED
            ScreenState.Large -> LARGE
            ScreenState.XLarge -> EXTRA_LARGE
        }
    }
}
