/*
 * Fetches the video files and subtitle files for one movie from the repository and publishes them
 * to the view model's LiveData. The extension function does the work, and LoadFileOptionsCoroutine
 * only holds a view model and a movie id so that launch can run it. playbackLoadingData is raised
 * before the request and lowered after either outcome, so the loading state covers the whole call.
 */
package app.vod

import com.elrenix.mobile.data.models.VodFileOption
import logging.AppLogger
import app.session.Result

/**
 * Loads the video file options and subtitle files for [movieId] into the view model's LiveData.
 */
internal suspend fun VodViewModel.loadFileOptionsWithSubtitles(movieId: String) {
    // Set before the suspending repository call so observers see loading while the request runs.
    playbackLoadingData.value = true
    AppLogger.log("VodViewModel: Loading files with subtitles for movie ID: $movieId")
    when (val result = vodRepository.getVodFilesWithSubtitles(movieId)) {
            is Result.Success -> {
                val response = result.data
                // Each repository video file becomes a VodFileOption whose cmd is its streamCmd;
                // order and count follow response.videoFiles, so an empty response gives no
                // options.
                val videoFileOptions =
                        response.videoFiles
                                .map { file ->
                                    VodFileOption(
                                            id = file.id,
                                            name = file.name,
                                            cmd = file.streamCmd
                                    )
                                }

                fileOptionsData.value = videoFileOptions
                subtitlesData.value = response.subtitleFiles
                // A success clears any message left by an earlier failure.
                statusMessageData.value = null

                AppLogger.log(
                        "VodViewModel: Loaded ${videoFileOptions.size} video files, ${response.subtitleFiles.size} subtitle files"
                )
                response.subtitleFiles.forEach { subtitle ->
                    AppLogger.log(
                            "VodViewModel: Subtitle - language=${subtitle.language}, url=${subtitle.url}"
                    )
                }
            }
            is Result.Failure -> {
                statusMessageData.value = "Failed to load file options: ${result.exception.message}"
                // On failure both lists are emptied rather than kept, so options loaded for an
                // earlier movie do not stay visible.
                fileOptionsData.value = emptyList()
                subtitlesData.value = emptyList()
                AppLogger.error(
                        result.exception,
                        "VodViewModel: Error loading files with subtitles"
                )
            }
        }
        playbackLoadingData.value = false
}

/** [loadFileOptionsWithSubtitles] as the movie screen runs it. */
class LoadFileOptionsCoroutine(private val viewModel: VodViewModel, private val movieId: String) {
    suspend fun launch() = viewModel.loadFileOptionsWithSubtitles(movieId)
}
