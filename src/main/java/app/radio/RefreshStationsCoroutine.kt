package app.radio

import android.os.SystemClock
import app.session.Result
import com.elrenix.mobile.ui.radio.RadioViewModel

/**
 * Background refresh of radio station data.
 *
 * The [refreshing] AtomicBoolean is released in finally to prevent
 * a permanently stuck state when exceptions occur.
 */
suspend fun RadioViewModel.refreshStationsIfStale() {
        try {
            // The timestamp is set before the fetch, so a failed refresh still counts as recent.
            lastLoadAt = SystemClock.elapsedRealtime()
            when (val result = repository.getAllStations(forceRefresh = true)) {
                is Result.Success -> {
                    val stations = result.data
                    // Empty results and lists equal to the current one are ignored. This keeps
                    // existing data and avoids redundant emissions.
                    if (stations.isNotEmpty() && stations != allStations) {
                        allStations = stations
                        _stations.value = stations
                        // The active search is reapplied case-insensitively so the filtered list
                        // matches the query.
                        _filteredStations.value = if (searchQuery.isNotEmpty())
                            stations.filter { it.name.contains(searchQuery, ignoreCase = true) }
                        else
                            stations
                    }
                }
                is Result.Failure -> {
                    // Silently ignore background refresh failures
                }
            }
        } finally {
            // Ensure flag is ALWAYS set back to false so future refreshes can proceed.
            // Without this, an exception here would leave `refreshing=true` forever.
            refreshing.set(false)
        }
}
