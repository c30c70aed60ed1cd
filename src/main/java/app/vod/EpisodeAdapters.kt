package app.vod

import app.session.WatchedEpisodesManager
import com.elrenix.mobile.data.models.VodFileOption

/**
 * An [EpisodeAdapter] built with the argument names the series screen uses: the series id, the
 * watched-episode store, whether watch marks apply to this category, and the click handlers.
 */
fun EpisodeAdapter(
    vodId: String,
    watchedEpisodesManager: WatchedEpisodesManager,
    isWatchTrackingAvailable: kotlin.reflect.KFunction0<Boolean>,
    onEpisodeClick: (VodFileOption) -> Unit,
    onEpisodeLongClick: (VodFileOption, Int) -> Unit,
): EpisodeAdapter = EpisodeAdapter(vodId, watchedEpisodesManager, { isWatchTrackingAvailable() }, onEpisodeClick, onEpisodeLongClick)
