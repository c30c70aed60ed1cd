package app.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import app.auth.ChannelRepository
import com.elrenix.mobile.data.models.Channel
import com.elrenix.mobile.data.models.ChannelGenre
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Live TV state: genres and channels from the portal, the search input and query, the loading
 * and error flags, and the stream URLs a channel tap resolves ([streamUrl], or [events] for the
 * preview and the full-screen player).
 */
class ChannelViewModel(val repository: ChannelRepository) : ViewModel() {

    /** Where a resolved stream plays: inline in the preview pane or in the full-screen player. */
    enum class PlayMode { PREVIEW, FULLSCREEN }

    /** What [requestUrl] resolved a stream for, or that it failed. */
    enum class ChannelStatus { PREVIEW, PLAY, FAILED }

    data class ChannelPlaybackState(
        val channelId: String,
        val url: String?,
        val status: ChannelStatus,
        val message: String? = null,
    )

    /** A [ChannelPlaybackState] as the screen reads it: a failed one is [Kind.ERROR]. */
    data class UrlEvent(val kind: Kind, val channelId: String, val url: String?, val message: String?) {
        enum class Kind { PREVIEW, PLAY, ERROR }
    }

    val channels = MutableLiveData<List<Channel>>()
    val genres = MutableLiveData<List<ChannelGenre>>()
    val searchInput = MutableLiveData("")
    val searchQuery: LiveData<String> = searchInput.distinctUntilChanged()
    val isLoading = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>()
    @JvmField
    val streamUrl = MutableLiveData<String?>()
    val selectedGenreId = MutableLiveData<String?>()
    /** True after a stream failed to resolve or play. */
    val streamError = MutableLiveData(false)

    /** The names the playback-link fetch writes under. */
    val loading: MutableLiveData<Boolean> get() = isLoading
    val error: MutableLiveData<String?> get() = errorMessage
    val _playbackUrl: MutableLiveData<String?> get() = streamUrl

    val playbackState = MutableSharedFlow<ChannelPlaybackState>(extraBufferCapacity = 8)
    val events: Flow<UrlEvent> = playbackState.map { state ->
        val kind = when (state.status) {
            ChannelStatus.PREVIEW -> UrlEvent.Kind.PREVIEW
            ChannelStatus.PLAY -> UrlEvent.Kind.PLAY
            ChannelStatus.FAILED -> UrlEvent.Kind.ERROR
        }
        UrlEvent(kind, state.channelId, state.url, state.message)
    }

    /**
     * Loads the channel list. The first load of a session goes through the session snapshot, which
     * later loads compare against to tell removed channels apart.
     */
    fun loadChannels() {
        isLoading.value = true
        errorMessage.value = null
        viewModelScope.launch {
            val captured = !ChannelRepository.hasSnapshot && repository.loadSessionSnapshot()
            val cached = ChannelRepository.cachedChannels
            val result = if (captured && cached != null) Result.success(cached) else repository.fetchSnapshotData()
            // Loading ends first, so an empty list shows the empty text.
            isLoading.value = false
            result.onSuccess { channels.value = it }
            result.onFailure { errorMessage.value = it.message ?: "Failed to load channels" }
        }
    }

    /** Loads the genres; when the portal fails, the cached ones (if any) stay shown. */
    fun loadGenres() {
        viewModelScope.launch {
            val result = repository.fetchGenres()
            result.onSuccess {
                ChannelRepository.genresInvalidated = false
                genres.value = it
            }
            result.onFailure { ChannelRepository.cachedGenres?.let { cached -> genres.value = cached } }
        }
    }

    fun loadCategories() = loadGenres()

    /**
     * Refetches the channel list (at most every 30 s unless [force]) and the genres when forced or
     * marked stale. A forced refresh consumes the pending refresh request.
     */
    fun refreshPlaylists(force: Boolean) {
        if (force) ChannelRepository.pendingRefreshRequest = null
        if (force || ChannelRepository.genresInvalidated) loadGenres()
        viewModelScope.launch {
            if (repository.refreshChannels(force)) {
                ChannelRepository.cachedChannels?.let { channels.value = it }
            }
        }
    }

    /** Resolves the channel's stream; the result arrives on [events]. */
    fun resolveStream(channel: Channel, mode: PlayMode) {
        val status = if (mode == PlayMode.PREVIEW) ChannelStatus.PREVIEW else ChannelStatus.PLAY
        viewModelScope.launch { requestUrl(channel, status) }
    }

    fun playChannel(channel: Channel, mode: PlayMode) = resolveStream(channel, mode)

    fun setErrorState(failed: Boolean) {
        streamError.value = failed
    }
}
