/*
 * Loads the VOD category list into categoriesData, with the loading flag raised around the call.
 * LoadCategoriesTask exposes the load as a suspend function of a CoroutineScope and ignores both
 * the scope and its completion argument.
 */
package app.vod

import app.session.Result
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

private suspend fun VodViewModel.loadCategoriesJob() {

    playbackLoadingData.value = true
    AppLogger.log("VodViewModel: Loading categories")

    when (val result = vodRepository.getVodCategories()) {
        is Result.Success -> {
            categoriesData.value = result.data
            playbackErrorData.value = null
            AppLogger.log("VodViewModel: Loaded ${result.data.size} categories")
        }
        is Result.Failure -> {
            // On failure categoriesData keeps its earlier value, and a fixed message is shown
            // rather than the exception text.
            playbackErrorData.value = "Unable to load categories. Please try again."
            AppLogger.error(result.exception, "VodViewModel: Error loading categories")
        }
    }

    playbackLoadingData.value = false
}

/** [loadCategoriesJob] in the form the retry button launches it: `new LoadCategoriesTask(vm, null)`. */
class LoadCategoriesTask(
    private val viewModel: VodViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadCategoriesJob()
}
