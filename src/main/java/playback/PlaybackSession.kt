package playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The one playback session of the app: at most one player control is current. Registering a new
 * control makes the previous one release itself, and MediaPlaybackService follows [activeControl].
 */
class PlaybackSession(
    /** Application-lifetime scope the session belongs to. */
    val scope: CoroutineScope,
) {
    @JvmField
    @Volatile
    var current: PlaybackControl? = null

    private val _activeControl = MutableStateFlow<PlaybackControl?>(null)
    val activeControl: StateFlow<PlaybackControl?> = _activeControl.asStateFlow()

    /** Makes [control] current; the one it replaces is asked to release its player. */
    fun register(control: PlaybackControl) {
        val previous = current
        if (previous === control) return
        current = control
        _activeControl.value = control
        previous?.releaseSession()
    }
}
