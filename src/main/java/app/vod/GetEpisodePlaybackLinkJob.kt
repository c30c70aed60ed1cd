/*
 * Resolves the playback file for one series episode and publishes its URL and subtitle list, or an
 * error message. Both outputs are cleared before the call, so while it runs observers see no link
 * or subtitles from an earlier episode.
 */
package app.vod

import app.session.Result
import logging.AppLogger

private suspend fun VodViewModel.getEpisodePlaybackLinkJob(
    movieId: String,
    season: Int,
    episode: Int,
    quality: String,
) {
    playbackLoadingData.value = true
    playbackUrlData.value = null
    subtitlesData.value = emptyList()

    AppLogger.log("VodViewModel: getEpisodePlaybackLink series=$movieId season=$season episode=$episode index=$quality")

    // The quality string is passed as the repository's mac argument and logged as index. The
    // loading flag is cleared after either branch.
    when (val result = vodRepository.resolveEpisodeFile(
        seasonId = season,
        episodeId = episode,
        seriesId = movieId,
        mac = quality
    )) {
        is Result.Success -> {
            subtitlesData.value = result.data.subtitleFiles
            playbackUrlData.value = result.data.playbackUrl
            playbackErrorData.value = null
        }
        is Result.Failure -> {
            playbackErrorData.value = "Failed to get playback link: ${result.exception.message}"
            AppLogger.error(result.exception, "VodViewModel: Episode playback link failed")
        }
    }

    playbackLoadingData.value = false
}

/** [getEpisodePlaybackLinkJob] as the series screen runs it; [quality] is the episode's series number. */
class GetEpisodePlaybackLinkJob(
    private val viewModel: VodViewModel,
    private val movieId: String,
    private val season: Int,
    private val episode: Int,
    private val quality: String,
) {
    suspend fun launch() = viewModel.getEpisodePlaybackLinkJob(movieId, season, episode, quality)
}
