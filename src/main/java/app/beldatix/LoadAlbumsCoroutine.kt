package app.beldatix

import kotlinx.coroutines.CoroutineScope

/**
 * The album-page load PaginationScrollListener launches: [startPage] onwards for the given genre
 * and performer, merged into the list shown unless [forceRefresh].
 */
class LoadAlbumsCoroutine(
    private val forceRefresh: Boolean,
    private val viewModel: BeldaTixViewModel,
    private val genreId: Int,
    private val performerId: Int,
    private val startPage: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.albumLoads++
        try {
            viewModel.loadAlbumsCoroutine(performerId, genreId, startPage, forceRefresh)
        } finally {
            viewModel.albumLoads--
        }
    }
}
