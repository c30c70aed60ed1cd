package app.session

import kotlinx.coroutines.sync.Mutex

/**
 * The update lock (UpdateRunState.mutex) as the maintenance sweeps and the settings row use it:
 * held by a download run or a file sweep.
 */
class UpdateGate(private val mutex: Mutex) : Mutex by mutex {
    fun isUpdateInProgress(): Boolean = isLocked
}
