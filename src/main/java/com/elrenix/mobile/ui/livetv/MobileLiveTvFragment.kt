/*
 * Runs the mobile Live TV screen. Each LiveData of a ChannelViewModel (channels, genres, search
 * query, loading, errors, stream URL) is bound to a helper observer built with this fragment.
 * getFilteredChannels narrows allChannels by search query or by genre, and refreshChannelList and
 * openPlayer both use that same result. Genre changes, fullscreen requests and onPause stop and
 * reset the inline preview. returningFromFullscreen carries state from playFullscreen to onResume
 * so the preview can restart there. Everything wired in onViewCreated is unwound in onDestroyView,
 * where the preview player is stopped on the main thread and released in the application scope.
 */
package com.elrenix.mobile.ui.livetv

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.Channel
import com.elrenix.mobile.data.models.ChannelGenre
import com.elrenix.mobile.ui.playback.PlaybackActivity

import gesture.ChannelScrollListener
import app.livetv.BackPageAction
import app.livetv.ChannelAdapter
import livetv.ChannelListScrollListener
import app.livetv.ChannelTapHandler
import app.livetv.ChannelUrlObserver
import app.livetv.ChannelViewModelFactory
import livetv.ChannelsObserver
import livetv.ErrorMessageObserver
import app.livetv.ForwardPageAction
import app.livetv.GenreAdapter
import app.livetv.GenreChipAdapter
import livetv.GenreChipSelectHandler
import app.livetv.GenreSelectHandler
import livetv.GenresObserver
import app.livetv.IsFilterHiddenCheck
import livetv.ListSubmittedCallback
import app.livetv.LiveTvPreviewController
import app.livetv.LoadingStateObserver
import app.livetv.ObserveUrlEventsCollector
import livetv.PreviewStateHandler
import app.livetv.SearchActionListener
import livetv.SearchBackCallback
import livetv.SearchQueryObserver
import livetv.SearchTextWatcher
import logging.AppLogger
import app.auth.ChannelRepository
import settings.PlayerSettingsStore
import util.formatCount
import app.ui.main.ChannelViewModel
import com.elrenix.mobile.ui.files.FunctionObserver

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * Mobile Live TV screen: genre selector, channel list, inline preview and channel search.
 */
class MobileLiveTvFragment : Fragment() {

    /**
     * Assigned in onViewCreated, so refreshChannelList, getFilteredChannels and the other members
     * that read it throw UninitializedPropertyAccessException if they run before the view exists.
     */
    lateinit var channelViewModel: ChannelViewModel
    /**
     * Also assigned in onViewCreated, with the same ordering rule as channelViewModel.
     */
    lateinit var channelAdapter: ChannelAdapter
    /**
     * At most one of the two genre adapters is created. The sidebar one wins when the layout has
     * both views, and moveGenreSelection checks it first.
     */
    var genreChipAdapter: GenreChipAdapter? = null
    var genreSidebarAdapter: GenreAdapter? = null
    /**
     * Kept as a field so onDestroyView can remove the same instance from the channel list.
     */
    var scrollListener: ChannelScrollListener? = null

    // Cached view references
    var toolbarTitle: TextView? = null
    /**
     * Either genre view may be null depending on the inflated layout, so every use is null-safe.
     */
    var genreChips: RecyclerView? = null
    var genreSidebar: RecyclerView? = null
    /**
     * When the layout has no preview pane, no preview controller is created and every preview call
     * below becomes a no-op.
     */
    var previewPane: FrameLayout? = null
    @JvmField
    var swipeRefresh: SwipeRefreshLayout? = null
    @JvmField
    var channelList: RecyclerView? = null
    @JvmField
    var loadingIndicator: ProgressBar? = null
    @JvmField
    var emptyState: LinearLayout? = null
    var emptyText: TextView? = null
    @JvmField
    var errorState: LinearLayout? = null
    @JvmField
    var errorText: TextView? = null
    /** The error state under the name the retry click handler reads. */
    @JvmField
    var errorView: View? = null
    var retryButton: MaterialButton? = null

    // State
    @JvmField
    var selectedChannel: Channel? = null
    /**
     * Set by playFullscreen, then consumed once in onResume, and cleared by selectGenre.
     */
    var returningFromFullscreen = false
    /**
     * openPlayer uses this to find the channel's index in the filtered list; when it is blank the
     * player title falls back to "Live TV".
     */
    @JvmField
    var selectedChannelName: String = ""
    /**
     * A null value means all genres.
     */
    var selectedGenre: ChannelGenre? = null
    /**
     * Unfiltered source list; getFilteredChannels never changes it.
     */
    var allChannels: List<Channel> = emptyList()

    @JvmField
    var previewController: LiveTvPreviewController? = null

    // Search state
    var searchButton: ImageView? = null
    @JvmField
    var searchBar: LinearLayout? = null
    @JvmField
    var searchEditText: EditText? = null
    var searchCloseButton: ImageView? = null
    var searchTextWatcher: SearchTextWatcher? = null
    /**
     * Runs on the main thread; any runnable stored in pendingSearchRunnable is removed again in
     * hideSearchBar and onDestroyView.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var pendingSearchRunnable: Runnable? = null
    /**
     * Back-press callback registered in onViewCreated; it is enabled by showSearchBar and disabled
     * by hideSearchBar.
     */
    var searchOverlayController: SearchBackCallback? = null
    /** Last search-aware result count announced for accessibility; reset on no-query refresh. */
    var lastSearchResultCount: Int? = null

    companion object {
        /** Static members the Java helpers read. */
        const val `$r8$clinit`: Int = 0
        const val instanceFlags: Int = 0

        /**
         * Gives Java callers a static entry point that takes the fragment as an argument.
         */
        @JvmStatic
        fun moveGenreSelection(fragment: MobileLiveTvFragment, delta: Int) = fragment.moveGenreSelection(delta)
    }

    /** Full screen on: plays the selected channel full screen; off: nothing to leave in this screen. */
    fun setFullscreen(fullscreen: Boolean) {
        // With no selected channel this does nothing, and a false argument is ignored.
        if (fullscreen) selectedChannel?.let { playFullscreen(it) }
    }

    // ────────── Lifecycle ──────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_live_tv_mobile, container, false)

    /**
     * Observers registered here only receive values once the view lifecycle is started, and by
     * then channelAdapter and the other views below are assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cache views
        toolbarTitle = view.findViewById(R.id.toolbar_title)
        genreChips = view.findViewById(R.id.genre_chips)
        genreSidebar = view.findViewById(R.id.genre_sidebar)
        previewPane = view.findViewById(R.id.preview_pane)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        channelList = view.findViewById(R.id.channel_list)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        emptyState = view.findViewById(R.id.empty_state)
        emptyText = view.findViewById(R.id.empty_text)
        errorState = view.findViewById(R.id.error_state)
        errorText = view.findViewById(R.id.error_text)
        retryButton = view.findViewById(R.id.btn_retry)
        // errorView and errorState refer to the same view object.
        errorView = errorState
        view.findViewById<LinearLayout>(R.id.livetv_title_row)
        // Search views
        searchButton = view.findViewById(R.id.livetv_search_button)
        searchBar = view.findViewById(R.id.livetv_search_bar)
        searchEditText = view.findViewById(R.id.livetv_search_edit_text)
        searchCloseButton = view.findViewById(R.id.livetv_search_close_button)

        // ──── ViewModel ────
        val app = requireActivity().application as ShowBoxApplication
        val factory = ChannelViewModelFactory(
            ChannelRepository(app.sessionManager)
        )
        // Scoped to this fragment, so a recreated view gets the existing ChannelViewModel; the
        // factory is only used when no instance exists yet.
        channelViewModel = ViewModelProvider(this, factory)[ChannelViewModel::class.java]

        // Every observer is tied to viewLifecycleOwner, so it is dropped with the view and does
        // not pile up when the view is created again.
        channelViewModel.channels.observe(viewLifecycleOwner, ChannelsObserver(this@MobileLiveTvFragment))
        channelViewModel.genres.observe(viewLifecycleOwner, GenresObserver(this@MobileLiveTvFragment))
        channelViewModel.searchQuery.observe(viewLifecycleOwner, SearchQueryObserver(this@MobileLiveTvFragment))
        channelViewModel.isLoading.observe(viewLifecycleOwner, FunctionObserver(LoadingStateObserver(this@MobileLiveTvFragment)))
        channelViewModel.errorMessage.observe(viewLifecycleOwner, ErrorMessageObserver(this@MobileLiveTvFragment))
        channelViewModel.streamUrl.observe(viewLifecycleOwner, FunctionObserver(ChannelUrlObserver(this@MobileLiveTvFragment)))

        // ──── Genre adapters ────
        val sidebar = genreSidebar
        val chips = genreChips
        // The sidebar takes precedence; the chip bar is only wired when no sidebar exists.
        if (sidebar != null) {
            // Vertical genre sidebar
            genreSidebarAdapter = GenreAdapter(GenreSelectHandler(this@MobileLiveTvFragment))
            sidebar.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            sidebar.adapter = genreSidebarAdapter
        } else if (chips != null) {
            // Horizontal chip bar
            genreChipAdapter = GenreChipAdapter(GenreChipSelectHandler(this@MobileLiveTvFragment))
            chips.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            chips.adapter = genreChipAdapter
        }

        // ──── Channel adapter ────
        channelAdapter = ChannelAdapter(
            ChannelTapHandler(this@MobileLiveTvFragment)
        )
        channelList?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = channelAdapter
            // setHasFixedSize(false) makes the RecyclerView remeasure itself when the list
            // contents change.
            setHasFixedSize(false)
            addOnScrollListener(ChannelListScrollListener(this@MobileLiveTvFragment))
        }

        // ──── Touch listener on the channel list ────
        scrollListener = ChannelScrollListener(
            context = requireContext(),
            isFilterHidden = IsFilterHiddenCheck(this@MobileLiveTvFragment),
            onForwardSentinel = ForwardPageAction(this@MobileLiveTvFragment),
            onBackSentinel = BackPageAction(this@MobileLiveTvFragment)
        )
        // The non-null assertion holds because scrollListener is assigned just above.
        channelList?.addOnItemTouchListener(scrollListener!!)

        // ──── Pull-to-refresh ────
        swipeRefresh?.apply {
            setColorSchemeResources(R.color.showbox_blue)
            setProgressBackgroundColorSchemeResource(R.color.card_background)
            // Pull-to-refresh and the retry button reload channels only, not genres.
            setOnRefreshListener { channelViewModel.loadChannels() }
        }

        // ──── Error retry ────
        retryButton?.setOnClickListener { channelViewModel.loadChannels() }

        // ──── Preview controller ────
        val pane = previewPane
        if (pane != null) {
            val settings = PlayerSettingsStore(requireContext())
            val controller = LiveTvPreviewController(
                context = requireContext(),
                layout = pane,
                settings = settings,
                onStateChanged = PreviewStateHandler(this@MobileLiveTvFragment)
            )
            // The overlay is reset before the controller is stored, so the first preview starts
            // from a clean overlay.
            controller.resetOverlay()
            previewController = controller
        }

        // ──── Search wiring ────
        val searchEt = searchEditText
        // Search is wired only when the layout has the edit text; without it, the search button
        // gets no click handler.
        if (searchEt != null) {
            // Search button opens search bar
            searchButton?.setOnClickListener { showSearchBar(false) }

            // Close button clears query and hides search bar
            searchCloseButton?.setOnClickListener { hideSearchBar() }

            searchTextWatcher = SearchTextWatcher(this@MobileLiveTvFragment)
            // The watcher is kept in a field so onDestroyView can remove the same instance.
            searchEt.addTextChangedListener(searchTextWatcher!!)

            searchEt.setOnEditorActionListener(SearchActionListener(this@MobileLiveTvFragment))

            // Back press closes search bar
            val backCallback = SearchBackCallback(this@MobileLiveTvFragment)
            // Bound to viewLifecycleOwner, so the dispatcher also drops it when the view is
            // destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
            searchOverlayController = backCallback
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view's lifecycle scope, so it is cancelled together with the view.
            ObserveUrlEventsCollector(this@MobileLiveTvFragment).invoke()
        }

        // ──── Initial data load ────
        channelViewModel.loadGenres()
        // Both loads run on every view creation, including the detach and attach in
        // onConfigurationChanged.
        channelViewModel.loadChannels()

        // Refresh playlists when the cache is invalidated or older than five minutes
        if (ChannelRepository.cachedGenres != null && ChannelRepository.cachedChannels != null &&
            (ChannelRepository.cachedChannels == null || ChannelRepository.isInvalidated ||
                SystemClock.elapsedRealtime() - ChannelRepository.lastRefreshAt >= 300_000L)
        ) {
            // Runs only when both caches are populated. Example: lastRefreshAt is 1,000,000 ms and
            // elapsedRealtime is now 1,300,000 ms; the difference is 300,000, which meets the
            // limit, so a non-forced refresh runs.
            channelViewModel.refreshPlaylists(force = false)
        }

        // A pending refresh request forces a playlist refresh
        if (ChannelRepository.pendingRefreshRequest?.playlistId != null) {
            // This check is independent of the one above, so both a non-forced and a forced
            // refresh can be requested in one call.
            channelViewModel.refreshPlaylists(force = true)
        }

        AppLogger.instance.info("MobileLiveTvFragment: view created (sidebar=${genreSidebar != null}, preview=${previewPane != null})")
    }

    /**
     * Submit the current filtered channel list and update the empty/error states
     * and the accessibility announcement of the search result count.
     */
    fun refreshChannelList(openPlayer: Boolean) {
        val filtered = getFilteredChannels()

        // A non-String or null query counts as empty. A query of only spaces is inactive, which
        // matches the trimmed check in getFilteredChannels.
        val isSearchActive = (channelViewModel.searchQuery.value as? String).orEmpty().isNotBlank()
        val currentQuery = (channelViewModel.searchQuery.value as? String ?: "").trim()

        // toList gives the adapter its own list instance, and the openPlayer flag goes on to
        // ListSubmittedCallback.
        channelAdapter.submitList(filtered.toList(), ListSubmittedCallback(this@MobileLiveTvFragment, openPlayer))

        // The empty state appears only when loading is not in progress; a null isLoading counts as
        // not loading.
        if (filtered.isEmpty() && channelViewModel.isLoading.value != true) {
            emptyState?.visibility = View.VISIBLE
            // Message priority: an active search first, then a selected genre, then the generic
            // text.
            emptyText?.text = when {
                isSearchActive -> getString(R.string.livetv_search_empty, currentQuery)
                selectedGenre != null -> "No channels in this category"
                else -> "No channels available"
            }
        } else {
            emptyState?.visibility = View.GONE
        }
        // The error state is hidden on every refresh, whatever the result.
        errorState?.visibility = View.GONE

        val resultCount = filtered.size
        // Announces only when the count changes. Example: "ne" gives 12 results and "new" also
        // gives 12, so only the first is announced; "news" gives 3 and is announced. Leaving
        // search resets the count, so the next search announces again even with the same number.
        if (!isSearchActive) {
            lastSearchResultCount = null
        } else if (resultCount != lastSearchResultCount) {
            lastSearchResultCount = resultCount
            val announcement = requireContext().formatCount(R.string.a11y_search_results_count, resultCount)
            channelList?.announceForAccessibility(announcement)
        }
    }

    /**
     * Returns the channel list filtered by the ViewModel search query, or by the active genre
     * when no query is set.
     */
    fun getFilteredChannels(): List<Channel> {
        // A query overrides the genre: it searches every channel, ignoring selectedGenre, by
        // case-insensitive substring. Example: " sport " trims to "sport" and matches "EuroSport
        // 1".
        val query = (channelViewModel.searchQuery.value as? String ?: "").trim()
        if (query.isNotEmpty()) {
            return allChannels.filter { it.name.contains(query, ignoreCase = true) }
        }
        // Genre filtering compares each channel's genreId with the selected genre's id.
        return if (selectedGenre == null) allChannels
        else allChannels.filter { it.genreId == selectedGenre?.id }
    }

    /** Reveal the search bar and hide the toolbar title and genre chips. */
    fun showSearchBar(keepQuery: Boolean) {
        searchBar?.isVisible = true
        toolbarTitle?.isVisible = false
        genreChips?.isVisible = false
        // Enable back intercept to close search bar
        searchOverlayController?.isEnabled = true
        // With keepQuery true, the existing text, focus and keyboard state are left as they are.
        if (!keepQuery) {
            // Clear, focus and show keyboard
            searchEditText?.apply {
                setText("")
                requestFocus()
                val imm = this@MobileLiveTvFragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // SHOW_IMPLICIT requests the keyboard as an implicit show rather than a forced
                // one.
                imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /** Hide the search bar, clear the query, and restore the toolbar title and genre chips. */
    fun hideSearchBar() {
        // Cancel any pending debounced search
        pendingSearchRunnable?.let { mainHandler.removeCallbacks(it) }
        // The pending runnable is cancelled before the text is cleared, so a delayed search cannot
        // reapply the old query afterwards.
        pendingSearchRunnable = null

        searchEditText?.setText("")
        searchBar?.isVisible = false
        toolbarTitle?.isVisible = true
        genreChips?.isVisible = true
        // Dismiss keyboard
        hideKeyboard()
        // Disable back intercept
        searchOverlayController?.isEnabled = false
        // Clear ViewModel search state
        if (channelViewModel.searchInput.value != "") {
            // Writes only when the value differs, so observers are not notified about an unchanged
            // empty query.
            channelViewModel.searchInput.value = ""
        }
    }

    /** Dismiss the software keyboard if visible. */
    fun hideKeyboard() {
        // Returns early when the search views are absent or already released in onDestroyView.
        val et = searchEditText ?: return
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(et.windowToken, 0)
    }

    /**
     * Returns true when the repository marks the channel as removed, and the caller must then
     * stop. The source argument only tags the log line. The message is shown only while the
     * fragment is attached: in the preview when a controller exists, otherwise as a toast. True is
     * returned even when nothing could be shown.
     */
    fun handleChannelUnavailable(channel: Channel, source: String): Boolean {
        if (!ChannelRepository.isChannelRemoved(channel.id)) {
            return false
        }

        Log.w("ShowBoxLiveTv", "livetv_channel_removed channel=${channel.id} path=$source")
        if (isAdded) {
            val message = getString(R.string.livetv_channel_unavailable)
            val controller = previewController
            if (controller != null) {
                controller.showError(message)
            } else {
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
        return true
    }

    /**
     * Open the fullscreen player. When the selected channel is in the filtered list,
     * the channel lists are passed along so the player can switch channels.
     */
    fun openPlayer(streamUrl: String) {
        val channelName = selectedChannelName.ifBlank { "Live TV" }
        // This local channelList shadows the RecyclerView field for the rest of the method.
        val channelList = getFilteredChannels()
        val channelIds = ArrayList(channelList.map { it.id })
        val channelCmds = ArrayList(channelList.map { it.streamCmd })
        val channelNames = ArrayList(channelList.map { it.name })
        // The index is matched by name, not id, and the first match is used. Example: filtered
        // list [A, B, C] with selectedChannelName "B" gives index 1.
        val currentIndex = channelList.indexOfFirst { it.name == selectedChannelName }
            .takeIf { it >= 0 } ?: -1

        // The three lists are parallel and in filtered order. If the search or genre filter
        // excluded the current channel, the index is -1 and the plain intent without channel
        // navigation is used.
        val intent = if (channelCmds.isNotEmpty() && currentIndex >= 0) {
            Intent(requireContext(), PlaybackActivity::class.java).apply {
                putExtra("stream_url", streamUrl)
                putExtra("stream_title", channelName)
                putExtra("extra_show_controls_on_start", false)
                putExtra("extra_is_live", true)
                // Channel navigation lists
                putStringArrayListExtra("extra_channel_ids", channelIds)
                putStringArrayListExtra("extra_channel_cmds", channelCmds)
                putStringArrayListExtra("extra_channel_names", channelNames)
                putExtra("extra_current_channel_index", currentIndex)
            }
        } else {
            // Fallback: no channel list available or current channel not found in list
            PlaybackActivity.createPlaybackIntent(
                context = requireContext(),
                streamUrl = streamUrl,
                streamTitle = channelName,
                showControlsOnStart = false,
                isLive = true
            )
        }
        startActivity(intent)
    }

    /**
     * Applies a genre selection (null for all channels): updates the ViewModel filter,
     * stops the preview, clears the channel selection and refreshes the list.
     */
    fun selectGenre(genre: ChannelGenre?) {
        AppLogger.instance.info(
            "MobileLiveTvFragment: Genre selected - ${genre?.title ?: "All"}"
        )

        selectedGenre = genre

        // The ViewModel gets the genre id, or null for all channels.
        channelViewModel.selectedGenreId.value = genre?.id

        // Stop preview for the new selection
        previewController?.let { controller ->
            controller.stop(reset = true)
            controller.resetOverlay()
        }

        // Clear selection state
        selectedChannel = null
        // Clears the adapter's highlight so it matches selectedChannel being null.
        channelAdapter.setSelectedChannel(null)
        // Cleared so that onResume does not restart a preview for a channel chosen under the
        // previous genre.
        returningFromFullscreen = false

        // Passes openPlayer = true through refreshChannelList to ListSubmittedCallback.
        refreshChannelList(openPlayer = true)
    }

    /**
     * Full-screen playback entry point: stops the preview and asks the ViewModel
     * to resolve the channel's stream for fullscreen playback.
     */
    fun playFullscreen(channel: Channel) {
        // The removed-channel check runs first, so a removed channel leaves the preview and flags
        // untouched.
        if (handleChannelUnavailable(channel, "fullscreen")) {
            return
        }

        // Stop preview playback before entering fullscreen
        previewController?.let { controller ->
            controller.stop(reset = true)
            controller.resetOverlay()
        }

        // Set returning flag so onResume can restart the preview
        returningFromFullscreen = true
        // openPlayer later looks up this name to build the channel navigation lists.
        selectedChannelName = channel.name

        // FULLSCREEN mode here, where onResume uses PREVIEW.
        channelViewModel.resolveStream(channel, ChannelViewModel.PlayMode.FULLSCREEN)
    }

    /**
     * Moves the active genre selector by [delta] items, scrolls to the new position
     * and selects that genre.
     */
    fun moveGenreSelection(delta: Int) {
        val sidebarAdapter = genreSidebarAdapter
        val updatedIndex: Int? = if (sidebarAdapter != null) {
            sidebarAdapter.let { adapter ->
                if (adapter.genres.size <= 1) null
                else {
                    // The new index is clamped to the list. Example: 5 genres at index 1 with
                    // delta -3 gives -2, which is clamped to 0.
                    val newIndex = (adapter.selectedIndex + delta)
                        .coerceIn(0, adapter.genres.lastIndex)
                    if (newIndex != adapter.selectedIndex) {
                        val oldIndex = adapter.selectedIndex
                        adapter.selectedIndex = newIndex
                        // The sidebar rebinds with the "selection_state" payload, while the chip
                        // adapter below rebinds the two rows without a payload.
                        adapter.notifyItemChanged(oldIndex, "selection_state")
                        adapter.notifyItemChanged(newIndex, "selection_state")
                        newIndex
                    } else null
                }
            }
        } else {
            genreChipAdapter?.let { adapter ->
                if (adapter.genres.size <= 1) null
                else {
                    val oldIndex = adapter.selectedIndex
                    val newIndex = (oldIndex + delta)
                        .coerceIn(0, adapter.genres.lastIndex)
                    if (newIndex != oldIndex) {
                        adapter.selectedIndex = newIndex
                        adapter.notifyItemChanged(oldIndex)
                        adapter.notifyItemChanged(newIndex)
                        newIndex
                    } else null
                }
            }
        }

        // A null result covers a missing adapter, one genre or fewer, or a move that the clamp
        // cancelled. Example: index 4 of 5 with delta +1 stays at 4, so the list gives a haptic
        // tick.
        if (updatedIndex == null) {
            channelList?.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            return
        }

        // Scroll to keep the focused item visible
        genreSidebar?.scrollToPosition(updatedIndex)
        // Both views are scrolled by the same index; the one that does not exist is null and
        // skipped.
        genreChips?.scrollToPosition(updatedIndex)

        // Select the newly focused genre
        val focusedGenre =
            genreSidebarAdapter?.let { it.genres.getOrNull(it.selectedIndex) }
                ?: genreChipAdapter?.let { it.genres.getOrNull(it.selectedIndex) }
        // The genre is read back from whichever adapter exists, and selectGenre then refreshes the
        // list.
        selectGenre(focusedGenre)
    }

    override fun onResume() {
        super.onResume()

        // Refresh playlists when the cache is invalidated or older than five minutes
        if (ChannelRepository.cachedGenres != null && ChannelRepository.cachedChannels != null &&
            (ChannelRepository.cachedChannels == null || ChannelRepository.isInvalidated ||
                SystemClock.elapsedRealtime() - ChannelRepository.lastRefreshAt >= 300_000L)
        ) {
            // Same stale-cache test as in onViewCreated, applied each time the screen resumes.
            channelViewModel.refreshPlaylists(force = false)
        }

        if (returningFromFullscreen) {
            // The flag is cleared before the null checks, so it is consumed once even when no
            // channel or controller exists.
            returningFromFullscreen = false
            val channel = selectedChannel ?: return
            val controller = previewController ?: return

            if (handleChannelUnavailable(channel, "resume")) {
                return
            }

            // Restart the preview for the channel shown before fullscreen
            controller.startPreview(channel.id, channel.name)
            // The overlay is started first, then the stream is resolved in PREVIEW mode.
            channelViewModel.resolveStream(channel, ChannelViewModel.PlayMode.PREVIEW)
        }
    }

    /**
     * The preview stops whenever the screen leaves the foreground, including when the fullscreen
     * player opens.
     */
    override fun onPause() {
        super.onPause()
        // Stop the preview when navigating away
        previewController?.let { controller ->
            controller.stop(reset = true)
            controller.resetOverlay()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Fragment transactions need an attached fragment, so nothing is done when the fragment is
        // not added.
        if (!isAdded) return
        // Detach and re-attach so the layout is re-inflated for the new configuration.
        parentFragmentManager.commit {
            // Detaching runs onDestroyView and attaching runs onCreateView and onViewCreated
            // again, so all wiring and loads repeat. The two commits keep the detach before the
            // attach.
            detach(this@MobileLiveTvFragment)
        }
        parentFragmentManager.commit {
            attach(this@MobileLiveTvFragment)
        }
    }

    override fun onDestroyView() {
        // The controller's fields are cleared first, so its state no longer points at the player
        // being torn down.
        val controller = previewController
        if (controller != null) {
            // Capture handle before clearing
            val handle = controller.player

            controller.player = null
            controller.currentUrl = null
            controller.channelId = null
            controller.playbackReady = false

            controller.overlayController.clear()

            // Main-thread teardown: remove listener and stop, or stop and detach VLC views
            when (handle) {
                is LiveTvPreviewController.PlayerHandle.ExoPlayerHandle -> {
                    // Listener removal and stop run on the main thread. Errors are logged, not
                    // rethrown, so the rest of the teardown continues.
                    try {
                        handle.player.removeListener(handle.listener)
                        handle.player.stop()
                    } catch (e: Throwable) {
                        AppLogger.instance.error(e, "LiveTvPreviewController: Exo main-thread teardown")
                    }
                }
                is LiveTvPreviewController.PlayerHandle.VlcPlayerHandle -> {
                    try {
                        handle.mediaPlayer.stop()
                        handle.mediaPlayer.vlcVout.detachViews()
                    } catch (e: Throwable) {
                        AppLogger.instance.error(e, "LiveTvPreviewController: VLC main-thread teardown")
                    }
                }
                else -> Unit
            }

            // Release the player in the application scope, independent of this view.
            val app = controller.appContext as ShowBoxApplication
            // Release is launched in the application's mainScope so it does not depend on this
            // view. NonCancellable keeps cancellation of that scope from cancelling the job.
            app.mainScope.launch(NonCancellable) {
                when (handle) {
                    is LiveTvPreviewController.PlayerHandle.ExoPlayerHandle -> handle.player.release()
                    is LiveTvPreviewController.PlayerHandle.VlcPlayerHandle -> handle.mediaPlayer.release()
                    else -> Unit
                }
            }
        }
        previewController = null

        // The touch listener is removed from the list before the reference is dropped.
        scrollListener?.let { sl ->
            channelList?.removeOnItemTouchListener(sl)
        }
        scrollListener = null
        genreChipAdapter = null
        genreSidebarAdapter = null
        // Clean up search resources
        pendingSearchRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingSearchRunnable = null
        // The watcher is removed while searchEditText is still set; it is nulled a few lines
        // below.
        searchTextWatcher?.let { searchEditText?.removeTextChangedListener(it) }
        searchTextWatcher = null
        // Removes the back callback explicitly, in addition to its lifecycle binding.
        searchOverlayController?.remove()
        searchOverlayController = null
        // Reset so the next view announces its first search result count.
        lastSearchResultCount = null
        searchButton = null
        searchBar = null
        searchEditText = null
        searchCloseButton = null
        // super runs last, after every cleanup step above.
        super.onDestroyView()
    }
}
