package app.vod

import android.content.Context
import app.session.HistoryManager
import com.elrenix.mobile.data.models.VodItem
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Runs when an episode starts from the series screen (launched on IO beside the player): the
 * series is recorded in the watch history under its category, as a movie is by
 * StartPlaybackCoroutine.
 */
class SubtitleAttacher(
    private val appContext: Context,
    private val item: VodItem,
    private val categoryName: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        HistoryManager(appContext).addToHistory(item, categoryName)
    }
}
