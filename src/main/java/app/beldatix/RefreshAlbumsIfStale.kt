package app.beldatix

import android.os.SystemClock
import com.elrenix.mobile.data.models.AudioAlbum
import app.session.Result

public suspend fun BeldaTixViewModel.refreshAlbumsIfStale(
    loadedAlbums: List<AudioAlbum>,
) {
    try {
        // The time is stamped before the fetch, so a failed check still counts as a recent
        // refresh.
        lastRefreshTime = SystemClock.elapsedRealtime()
        when (val result = repository.getAlbums(0, 0, 0, 1)) {
            is Result.Success -> {
                val serverAlbums = result.data.albums
                if (serverAlbums.isEmpty()) return
                // The server's `totalItems` alone is a coarse signal, so
                // also compare the leading prefix of `loadedAlbums`
                // against the freshly-fetched albums — if either
                // diverges, treat as stale.
                val totalChanged = result.data.totalItems != (_totalItems.value ?: -1)
                // If fewer albums are loaded than fetched, the shorter prefix compares unequal and
                // forces a refresh.
                val loadedPrefix = loadedAlbums.take(serverAlbums.size)
                if (totalChanged || loadedPrefix != serverAlbums) {
                    refreshAlbums()
                }
            }
            is Result.Failure -> Unit
        }
    } finally {
        // The flag is released in finally, so an exception or cancellation cannot leave it set and
        // block later refreshes.
        refreshInFlight.set(false)
    }
}
