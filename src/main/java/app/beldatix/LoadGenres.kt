/*
 * Fetches the genre list from the repository and publishes it to _genres; a failure is only
 * logged, so any genres already published stay in place.
 */
package app.beldatix

import logging.AppLogger
import app.session.Result

suspend fun BeldaTixViewModel.loadGenres() {
    AppLogger.debug("BeldaTixViewModel: Loading genres")
    when (val result = repository.getGenres()) {
        is Result.Success -> {
            _genres.value = result.data
            AppLogger.debug("BeldaTixViewModel: Loaded ${result.data.size} genres")
        }
        is Result.Failure -> AppLogger.error(result.exception, "BeldaTixViewModel: Error loading genres")
    }
}
