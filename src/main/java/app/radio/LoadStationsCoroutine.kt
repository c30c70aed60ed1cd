/*
 * Loads radio stations into RadioViewModel, setting isLoading true before the request and false
 * after it, and clearing errorMessage first. On success it replaces the stored and shown lists and
 * stamps lastLoadAt. On failure it sets a fixed message and logs, keeping the earlier lists.
 */
package app.radio

import android.os.SystemClock
import logging.AppLogger
import app.session.Result
import com.elrenix.mobile.ui.radio.RadioViewModel

/**
 * Loads all radio stations into the view model's LiveData,
 * reporting loading state and a user-facing error on failure.
 */
suspend fun RadioViewModel.loadStations(forceRefresh: Boolean) {
        isLoading.value = true
        errorMessage.value = null

        when (val result = repository.getAllStations(forceRefresh)) {
            is Result.Success -> {
                val stations = result.data
                allStations = stations
                _stations.value = stations
                // The filtered list is reset to the full list, so any active search filter stops
                // applying.
                _filteredStations.value = stations
                lastLoadAt = SystemClock.elapsedRealtime()
            }
            is Result.Failure -> {
                errorMessage.value = "Unable to load stations. Please check your connection."
                AppLogger.e(result.exception, "RadioViewModel: loadStations failed")
            }
        }

        isLoading.value = false
}
