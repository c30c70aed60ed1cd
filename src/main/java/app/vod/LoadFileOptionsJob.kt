/*
 * Loads the file options for a movie, season and episode into fileOptionsData and logs each
 * option, with the loading flag raised for the duration of the call. LoadFileOptionsJob binds the
 * ids and runs the load when invoked, ignoring the scope and the completion argument.
 */
package app.vod

import app.session.Result
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

private suspend fun VodViewModel.loadFileOptionsJob(
    movieId: String,
    seasonId: Int,
    episodeId: Int,
) {

    playbackLoadingData.value = true
    AppLogger.log("VodViewModel: Loading file options for movie ID: $movieId, seasonId: $seasonId, episodeId: $episodeId")

    when (val result = vodRepository.getVodFileOptions(
        movieId, seasonId, episodeId
    )) {
        is Result.Success -> {
            fileOptionsData.value = result.data
            playbackErrorData.value = null
            AppLogger.log("VodViewModel: Loaded ${result.data.size} file options")
            result.data.forEach { option ->
                AppLogger.log("VodViewModel: Option - id=${option.id}, name=${option.name}, isSeason=${option.isSeason}")
            }
        }
        is Result.Failure -> {
            playbackErrorData.value = "Failed to load file options: ${result.exception.message}"
            // Unlike the category load, a failure empties the list, so options from an earlier
            // load are not kept.
            fileOptionsData.value = emptyList()
            AppLogger.error(result.exception, "VodViewModel: Error loading file options")
        }
    }

    // This runs after either branch, so the flag is cleared on success and on failure.
    playbackLoadingData.value = false
}

/** [loadFileOptionsJob] in the form the file picker launches it. */
class LoadFileOptionsJob(
    private val viewModel: VodViewModel,
    private val movieId: String,
    private val seasonId: Int,
    private val episodeId: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadFileOptionsJob(movieId, seasonId, episodeId)
}
