package session

import app.session.ScreenState
import app.session.WindowSizeClassProvider
import kotlinx.coroutines.flow.StateFlow

/** The window size class under its other name: one type, [ScreenState]. */
typealias WindowSizeClass = ScreenState

/** The current window size class, as the edge-to-edge screens read it. */
object EdgeToEdge {
    val screenState: StateFlow<ScreenState> get() = WindowSizeClassProvider.windowSizeClassState
}
