package com.elrenix.mobile.ui.radio

import com.elrenix.mobile.data.models.RadioStation

/** What the radio now-playing screen shows for the current station. */
sealed class PlaybackState {
    data class Streaming(val station: RadioStation) : PlaybackState()

    /** Nothing plays; [message] replaces the tap-to-resume prompt when set. */
    data class Idle(val lastStation: RadioStation?, val message: String?) : PlaybackState()

    data class Loading(val station: RadioStation) : PlaybackState()

    data class Error(val station: RadioStation) : PlaybackState()
}

/** Whether the previous and next buttons can move to another station. */
data class NavState(val canGoPrev: Boolean, val canGoNext: Boolean)

/** Whether tuning shows the station badge. */
enum class BadgeVisibilityMode {
    SHOW,
}

/** A step through the station list, as the D-pad would make it. */
sealed class Direction(val step: Int) {
    abstract val mode: BadgeVisibilityMode

    data class DpadLeft(override val mode: BadgeVisibilityMode) : Direction(-1)

    data class DpadRight(override val mode: BadgeVisibilityMode) : Direction(1)
}
