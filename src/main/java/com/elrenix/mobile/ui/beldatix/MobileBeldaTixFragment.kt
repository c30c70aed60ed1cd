/*
 * Shows an album browser with category chips, a swipe-to-refresh album grid, a track list for the
 * selected album, a mini player and an optional now-playing bottom sheet. All screen state lives
 * in an activity-scoped BeldaTixViewModel, and LiveData observers registered in onViewCreated push
 * its changes into the views. onViewCreated must bind every lateinit view and adapter before those
 * observers run, because the observers and helpers read them. When the layout has no np_sheet,
 * bottomSheetBehavior stays null and now playing opens through navigation instead of the sheet.
 * onPause, onResume, onConfigurationChanged and setSheetExpanded together decide whether the host
 * activity shows its bottom nav, rail and transparent status bar.
 */
package com.elrenix.mobile.ui.beldatix

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.beldatix.AlbumSelectedAction
import app.beldatix.BeldaTixAlbumVisibilityObserver
import app.beldatix.BeldaTixBackCallback
import app.beldatix.BeldaTixEmptyTextObserver
import app.beldatix.BeldaTixLoadingObserver
import app.beldatix.BeldaTixReloadObserver
import app.beldatix.BeldaTixRefreshObserver
import app.beldatix.TrackErrorObserver
import app.beldatix.BeldaTixTrackObserver
import app.beldatix.BeldaTixViewModel
import app.beldatix.BackPressHandler
import app.beldatix.GenreListObserver
import app.beldatix.LoadingVisibilityObserver
import app.beldatix.MainActivityScrollListener
import app.beldatix.MiniPlayerSheetCallback
import app.beldatix.NowPlayingObserver
import app.beldatix.PaginationScrollListener
import app.beldatix.PlayPauseIconObserver
import app.beldatix.PlayerControls
import app.beldatix.TrackListAdapter
import app.beldatix.TrackPlayRequestHandler
import app.beldatix.loadGenres
import app.beldatix.observeWindowSizeClass
import app.beldatix.refreshAlbumsIfStale
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigationrail.NavigationRailView
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.AudioAlbum
import com.elrenix.mobile.ui.main.MobileMainActivity
import kotlinx.coroutines.launch

class MobileBeldaTixFragment : Fragment(), PlayerControls {

    companion object {
        const val INITIAL_STATE = 0

        /**
         * Runs only when there is something to switch: the grid is hidden or the track view is
         * showing. The grid fades in from alpha 0 and the track view fades out over 200 ms. The
         * track view becomes GONE only in the end action, so it stops taking layout space and
         * touches once the fade finishes.
         */
        @JvmStatic fun animateCrossfade(fragment: MobileBeldaTixFragment, gridView: ViewGroup, trackView: ViewGroup) {
            // If the grid is already visible and the track view is already gone, skipping the fade
            // avoids resetting the grid's alpha to 0, which would make it flash.
            if (gridView.visibility != View.VISIBLE || trackView.visibility == View.VISIBLE) {
                gridView.alpha = 0f
                gridView.visibility = View.VISIBLE
                gridView.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
                trackView.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction { trackView.visibility = View.GONE }
                    .start()
            }
        }

        /**
         * Shows playback as a percentage of duration. For example, pos 30000 and dur 120000 give
         * 3000000 / 120000 = 25. toLong keeps pos * 100 from overflowing Int once pos passes about
         * 21.4 million. A null or zero duration shows 0.
         */
        @JvmStatic fun updateMiniProgress(fragment: MobileBeldaTixFragment) {
            val vm = fragment.viewModel
            val pos = vm.position.value ?: 0
            val dur = vm.duration.value ?: 0
            fragment.miniPlayerProgress.progress = if (dur > 0) (pos.toLong() * 100 / dur).toInt() else 0
        }

        /**
         * Returns null when the sheet host is empty or holds some other fragment type.
         */
        @JvmStatic fun getNowPlayingFragment(fragment: MobileBeldaTixFragment): MobileAudioNowPlayingFragment? {
            return fragment.childFragmentManager.findFragmentById(R.id.now_playing_host) as? MobileAudioNowPlayingFragment
        }
    }

    /**
     * Scoped to the activity, so the same instance outlives this fragment's view and is shared
     * with other fragments of the activity. It is built by the application's factory.
     */
    val viewModel: BeldaTixViewModel by activityViewModels {
        (requireActivity().application as ShowBoxApplication).viewModelFactory
    }

    /**
     * Null when the layout has no np_sheet, and again after onDestroyView. Every sheet path checks
     * for null and falls back to navigation or does nothing.
     */
    @JvmField var bottomSheetBehavior: com.google.android.material.bottomsheet.BottomSheetBehavior<FrameLayout>? = null
    @JvmField var backCallback: BeldaTixBackCallback? = null
    /**
     * The last expansion state applied by setSheetExpanded, kept so repeated calls return early.
     * onPause and onDestroyView clear it, so the next expansion applies the bar changes again.
     */
    private var sheetOpen = false
    @JvmField var initialized = false
    /**
     * While false, updateChipVisibility keeps the chip row GONE, whatever the album state.
     */
    @JvmField var categoriesLoaded = false

    @JvmField var appBar: AppBarLayout? = null
    private lateinit var btnBack: ImageView
    private lateinit var categoryChips: RecyclerView
    lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var albumGrid: RecyclerView
    lateinit var trackListContainer: LinearLayout

    private lateinit var albumCover: ImageView
    private lateinit var albumTitle: TextView
    private lateinit var albumArtist: TextView
    private lateinit var albumTrackCount: TextView
    lateinit var trackList: RecyclerView
    lateinit var trackErrorState: LinearLayout
    lateinit var loadingIndicator: ProgressBar
    lateinit var emptyState: LinearLayout
    lateinit var emptyText: TextView

    lateinit var miniPlayer: LinearLayout
    lateinit var miniPlayerCover: ImageView
    lateinit var miniPlayerTitle: TextView
    lateinit var miniPlayerArtist: TextView
    lateinit var miniPlayerProgress: ProgressBar
    private lateinit var btnMiniPrev: ImageView
    lateinit var btnMiniPlayPause: ImageView
    private lateinit var btnMiniNext: ImageView

    lateinit var albumAdapter: AlbumAdapter
    lateinit var trackAdapter: TrackListAdapter
    lateinit var chipAdapter: ChipAdapter

    /**
     * id decides whether two chips are the same item for DiffUtil; full equality, including
     * selected, decides whether the content changed.
     */
    data class ChipItem(
        @JvmField val id: String,
        val label: String,
        @JvmField val type: String,
        val selected: Boolean,
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        /**
         * attachToRoot is false because the fragment manager attaches the returned view itself.
         */
        return inflater.inflate(R.layout.fragment_audio_club_mobile, container, false)
    }

    /**
     * The behavior belongs to the old view hierarchy. Nulling it makes onResume, onPause and
     * collapseSheet treat the sheet as absent until onViewCreated builds a new one.
     */
    override fun onDestroyView() {
        bottomSheetBehavior = null
        sheetOpen = false
        initialized = false
        super.onDestroyView()
    }

    /**
     * onPause cleared sheetOpen, so if the sheet is still expanded this call reapplies the
     * expanded bar state instead of returning early.
     */
    override fun onResume() {
        super.onResume()
        val behavior = bottomSheetBehavior
        if (behavior != null && behavior.getState() == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED) {
            setSheetExpanded(true)
        } else {
            // Refresh the albums when the cached list is stale
            if (viewModel.albumLoads == 0 && viewModel.trackLoads == 0) {
                val albums = viewModel.albumSource.value
                if (albums != null && albums.isNotEmpty()) {
                    val elapsed = SystemClock.elapsedRealtime()
                    // 300000 ms is five minutes since the last refresh. For example,
                    // lastRefreshMillis 1,000,000 and now 1,250,000 give 250,000, so nothing
                    // happens. compareAndSet lets only one caller switch the flag from false to
                    // true, so at most one refresh is started from here at a time.
                    if (elapsed - viewModel.lastRefreshMillis >= 300000L &&
                        viewModel.refreshInFlight.compareAndSet(false, true)) {
                        // Launched in the view model's scope, so the refresh is not cancelled when
                        // this fragment pauses or loses its view.
                        viewModel.viewModelScope.launch { viewModel.refreshAlbumsIfStale(albums) }
                    }
                }
            }
            updateSystemBars()
        }
    }

    /**
     * Gives the activity back its bottom nav, rail and opaque status bar, which an expanded sheet
     * may have changed, before other screens show. sheetOpen is cleared so onResume can apply the
     * expanded state again.
     */
    override fun onPause() {
        super.onPause()
        if (bottomSheetBehavior != null) {
            val activity = activity as? MobileMainActivity
            activity?.showBottomNav()
            activity?.setNavRailVisible(true)
            activity?.setStatusBarTransparent(false)
            sheetOpen = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        appBar = view.findViewById(R.id.app_bar)
        btnBack = view.findViewById(R.id.btn_back)
        categoryChips = view.findViewById(R.id.category_chips)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        albumGrid = view.findViewById(R.id.album_grid)
        trackListContainer = view.findViewById(R.id.track_list_container)

        albumCover = view.findViewById(R.id.album_cover)
        albumTitle = view.findViewById(R.id.album_title)
        albumArtist = view.findViewById(R.id.album_artist)
        albumTrackCount = view.findViewById(R.id.album_track_count)
        trackList = view.findViewById(R.id.track_list)
        trackErrorState = view.findViewById(R.id.track_error_state)
        // Retry reloads tracks for the pending album and does nothing when no album is pending.
        view.findViewById<MaterialButton>(R.id.btn_track_retry).setOnClickListener { viewModel.pendingAlbum.value?.let { a -> viewModel.loadTracks(a) } }
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        emptyState = view.findViewById(R.id.empty_state)
        emptyText = view.findViewById(R.id.empty_text)

        miniPlayer = view.findViewById(R.id.mini_player)
        miniPlayerCover = view.findViewById(R.id.mini_player_cover)
        miniPlayerTitle = view.findViewById(R.id.mini_player_title)
        miniPlayerArtist = view.findViewById(R.id.mini_player_artist)
        miniPlayerProgress = view.findViewById(R.id.mini_player_progress)
        btnMiniPrev = view.findViewById(R.id.btn_mini_prev)
        btnMiniPlayPause = view.findViewById(R.id.btn_mini_play_pause)
        btnMiniNext = view.findViewById(R.id.btn_mini_next)

        // Runs the same steps as resetAlbumView but skips updateSpanCount, and only when an album
        // is pending.
        btnBack.setOnClickListener {
            val current = viewModel.pendingAlbum.value
            if (current != null) {
                viewModel.setLoading(false)
                viewModel._pendingAlbum.value = null
                viewModel.tracks.value = emptyList()
                viewModel.trackErrorShown.value = false
                animateCrossfade(this, swipeRefresh, trackListContainer)
                updateChipVisibility()
            }
        }

        chipAdapter = ChipAdapter { filter ->
            ChipFilterHandler(this).invoke(filter)
        }
        categoryChips.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        categoryChips.adapter = chipAdapter

        albumAdapter = AlbumAdapter { album ->
            viewModel.loadTracks(album)
        }
        // The grid starts with the default column count; updateSpanCount then switches to
        // list-card columns and layout when the device is in compact landscape.
        val cols = resources.getInteger(R.integer.audio_grid_columns)
        albumGrid.layoutManager = GridLayoutManager(requireContext(), cols)
        albumGrid.adapter = albumAdapter
        updateSpanCount()

        albumGrid.addOnScrollListener(PaginationScrollListener(this))

        // Pull-to-refresh reloads only the open album's tracks; with no pending album it starts
        // nothing.
        swipeRefresh.setOnRefreshListener { viewModel.pendingAlbum.value?.let { viewModel.loadTracks(it) } }
        swipeRefresh.setColorSchemeResources(R.color.showbox_blue)

        trackAdapter = TrackListAdapter(R.layout.item_audio_track_mobile) { track ->
            TrackPlayRequestHandler(this).invoke(track)
        }
        trackList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        trackList.adapter = trackAdapter

        trackList.addOnScrollListener(MainActivityScrollListener(this))

        btnMiniPlayPause.setOnClickListener { viewModel.togglePlayPause() }
        btnMiniPrev.setOnClickListener { viewModel.playPrev() }
        btnMiniNext.setOnClickListener { viewModel.playNext() }
        miniPlayer.setOnClickListener { navigateToNowPlaying() }

        // The callback's initial enabled state follows whether an album view is active at this
        // point.
        backCallback = BeldaTixBackCallback(this, viewModel.isActive.value == true)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback!!)

        // Initialize bottom sheet behavior
        val npSheet = view.findViewById<FrameLayout>(R.id.np_sheet)
        if (npSheet != null) {
            bottomSheetBehavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(npSheet)
            bottomSheetBehavior?.isHideable = true
            bottomSheetBehavior?.skipCollapsed = true
            bottomSheetBehavior?.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN

            // Add the now-playing fragment to the bottom sheet host once
            if (childFragmentManager.findFragmentById(R.id.now_playing_host) == null) {
                val npFragment = MobileAudioNowPlayingFragment().apply {
                    arguments = Bundle().apply { putBoolean("sheet_mode", true) }
                }
                childFragmentManager.beginTransaction()
                    .replace(R.id.now_playing_host, npFragment)
                    .commit()
            }
            npSheet.requestLayout()

            val backCb = BackPressHandler(this)
            // OnBackPressedDispatcher calls the most recently added enabled callback first, so
            // this sheet handler is consulted before the BeldaTixBackCallback registered above.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCb)

            val contentArea = view.findViewById<View>(R.id.content_area)
            val hasRail = (activity as? MobileMainActivity)?.bottomNav is NavigationRailView
            val mainToolbar = view.findViewById<View>(R.id.toolbar)
            // paddingTop is read once, outside the listener, so each inset dispatch adds the
            // status bar height to the original padding instead of adding it again. For example,
            // padding 8 plus a status bar of 24 stays 32 on every pass.
            if (mainToolbar != null) {
                val paddingTop = mainToolbar.paddingTop
                ViewCompat.setOnApplyWindowInsetsListener(mainToolbar) { v, insets ->
                    val statusHeight = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars()).top
                    v.setPadding(v.paddingLeft, paddingTop + statusHeight, v.paddingRight, v.paddingBottom)
                    insets
                }
            }
            // The callback gets the content area, the sheet back handler and whether a rail is
            // present, so it can react to sheet slides and state changes.
            val sheetCallback = MiniPlayerSheetCallback(this, contentArea, backCb, hasRail)
            bottomSheetBehavior?.addBottomSheetCallback(sheetCallback)
        }

        val pendingAlbum = viewModel.pendingAlbum.value
        // After a view recreation, the view model may still hold an active album, so the track
        // screen is restored; otherwise the grid is shown.
        if (viewModel.isActive.value == true && pendingAlbum != null) showAlbum(pendingAlbum) else resetAlbumView()

        // Every observer is tied to viewLifecycleOwner, so it is removed when the view is
        // destroyed and is not registered twice after recreation.
        viewModel.isActive.observe(viewLifecycleOwner, BeldaTixAlbumVisibilityObserver(this)::invoke)
        viewModel.albumList.observe(viewLifecycleOwner, AlbumListHandler(this)::invoke)
        viewModel.refreshing.observe(viewLifecycleOwner, BeldaTixLoadingObserver(this)::invoke)
        viewModel.trackItems.observe(viewLifecycleOwner, BeldaTixTrackObserver(this)::invoke)
        viewModel.trackLoading.observe(viewLifecycleOwner, LoadingVisibilityObserver(this)::invoke)
        viewModel.trackError.observe(viewLifecycleOwner, TrackErrorObserver(this)::invoke)
        viewModel.genres.observe(viewLifecycleOwner, GenreListObserver(this)::invoke)

        viewModel.nowPlaying.observe(viewLifecycleOwner, NowPlayingObserver(this)::invoke)
        viewModel.playing.observe(viewLifecycleOwner, PlayPauseIconObserver(this)::invoke)
        viewModel.position.observe(viewLifecycleOwner, BeldaTixRefreshObserver(this)::invoke)
        viewModel.duration.observe(viewLifecycleOwner, BeldaTixReloadObserver(this)::invoke)

        viewModel.emptyText.observe(viewLifecycleOwner, BeldaTixEmptyTextObserver(this)::invoke)

        // Runs in the view's lifecycle scope, so it is cancelled together with the view.
        viewLifecycleOwner.lifecycleScope.launch { observeWindowSizeClass(this@MobileBeldaTixFragment) }

        // Only fetch if not already loaded and not refreshing
        if (viewModel.albumList.value.isNullOrEmpty() && viewModel.refreshing.value != true) {
            viewModel.loadAlbumPage()
        }
        // Genres are requested on every view creation, unlike albums, which load only when the
        // list is empty.
        viewModel.viewModelScope.launch { viewModel.loadGenres() }
    }

    /**
     * Switches the grid between grid tiles and list cards. The list mode is isCompactLandscape,
     * and each mode has its own column resource. It returns true if the mode or the column count
     * changed, and false when the layout manager is not a GridLayoutManager.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateSpanCount(): Boolean {
        val lm = albumGrid.layoutManager as? androidx.recyclerview.widget.GridLayoutManager ?: return false
        val listMode = isCompactLandscape
        val targetCols = resources.getInteger(
            if (listMode) R.integer.audio_listcard_columns else R.integer.audio_grid_columns
        )

        val modeChanged = albumAdapter.listMode != listMode
        val colsChanged = lm.spanCount != targetCols

        if (modeChanged) {
            albumAdapter.listMode = listMode
        }

        if (colsChanged) {
            lm.spanCount = targetCols
        }

        // A mode change changes the item view type. Clearing the pool drops holders inflated with
        // the old layout, and notifyDataSetChanged rebinds every item. Scrolling back to the old
        // first visible item keeps the user's place.
        if (modeChanged) {
            val firstVisible = lm.findFirstVisibleItemPosition()
            albumGrid.recycledViewPool.clear()
            albumAdapter.notifyDataSetChanged()
            if (firstVisible != RecyclerView.NO_POSITION) {
                albumGrid.scrollToPosition(firstVisible)
            }
        } else if (colsChanged) {
            // When only the column count changed, the existing holders still fit, so a relayout is
            // enough.
            lm.requestLayout()
        }

        return modeChanged || colsChanged
    }

    /**
     * Hides the bottom nav only in compact landscape and always asks for the rail to be visible.
     */
    fun updateSystemBars() {
        val activity = activity as? MobileMainActivity ?: return
        if (isCompactLandscape) {
            activity.hideBottomNav()
        } else {
            activity.showBottomNav()
        }
        activity.setNavRailVisible(true)
    }

    /**
     * Hidden until the categories are loaded, and also hidden while an album is open in compact
     * landscape, where vertical space is short.
     */
    fun updateChipVisibility() {
        val albumOpen = viewModel.isActive.value == true
        val shouldHide = albumOpen && isCompactLandscape
        categoryChips.visibility = if (!categoriesLoaded || shouldHide) View.GONE else View.VISIBLE
    }

    /**
     * The error view shows only while an album is active, the error flag is set and no load is
     * running. Starting a retry therefore hides the error and shows the list again.
     */
    fun updateTrackErrorState() {
        if (viewModel.isActive.value != true) {
            trackErrorState.visibility = View.GONE
            return
        }
        val error = viewModel.trackError.value == true
        val loading = viewModel.trackLoading.value == true
        if (error && !loading) {
            trackErrorState.visibility = View.VISIBLE
            trackList.visibility = View.GONE
        } else {
            trackErrorState.visibility = View.GONE
            trackList.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the album header. Coil shows ic_album while the cover loads and also on error. A null
     * URL sets ic_album directly without a request.
     */
    fun bindAlbum(album: AudioAlbum) {
        albumTitle.text = album.name
        albumArtist.text = album.performerName
        albumTrackCount.text = "${album.getTrackCount()} tracks"
        val coverUrl = album.getFullCoverUrl()
        if (coverUrl != null) {
            val loader = Coil.imageLoader(albumCover.context)
            val req = ImageRequest.Builder(albumCover.context)
                .data(coverUrl)
                .target(albumCover)
                .placeholder(R.drawable.ic_album)
                .error(R.drawable.ic_album)
                .crossfade(true)
                .build()
            loader.enqueue(req)
        } else {
            albumCover.setImageResource(R.drawable.ic_album)
        }
    }

    /**
     * Does nothing without a sheet or when it is already collapsed or hidden. The bars are
     * restored first. The state change is posted to np_sheet so it runs after any pending layout;
     * when the view is gone it is applied directly.
     */
    fun collapseSheet() {
        val behavior = bottomSheetBehavior ?: return
        if (behavior.getState() != com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED &&
            behavior.getState() != com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN) {
            setSheetExpanded(false)
            val npSheet = view?.findViewById<View>(R.id.np_sheet)
            if (npSheet != null) {
                npSheet.post { behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED) }
            } else {
                behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    /**
     * Reports whether the now-playing sheet is expanded, not whether audio is playing. It is false
     * when there is no sheet.
     */
    override fun isPlaying(): Boolean = bottomSheetBehavior?.getState() == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED

    /**
     * True on small devices in landscape. For example, a phone with smallest width 411dp turned
     * sideways is true, and a tablet with smallest width 800dp is false in any orientation.
     */
    val isCompactLandscape: Boolean
        get() = resources.configuration.smallestScreenWidthDp < 600 &&
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * With a sheet, this closes any open album view and expands the sheet; if the sheet is already
     * expanded it does nothing. With a rail, the state is set directly. Otherwise the bars are
     * changed first and the expansion is posted to np_sheet. Without a sheet, it navigates only
     * when the current destination is nav_audio_club, so a second tap or a call from another
     * destination does not navigate.
     */
    fun navigateToNowPlaying() {
        val behavior = bottomSheetBehavior
        if (behavior != null) {
            if (behavior.getState() != com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED) {
                if (viewModel.isActive.value == true) resetAlbumView()
                val hasNavRail = (activity as? MobileMainActivity)?.bottomNav is NavigationRailView
                if (hasNavRail) {
                    behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED)
                } else {
                    setSheetExpanded(true)
                    val npSheet = view?.findViewById<View>(R.id.np_sheet)
                    if (npSheet != null) {
                        npSheet.post { behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED) }
                    } else {
                        behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED)
                    }
                }
            }
            return
        }
        // Without a bottom sheet, navigate to the now-playing screen
        val navController = findNavController()
        val current = navController.currentDestination ?: return
        if (current.id != R.id.nav_audio_club) return
        navController.navigate(R.id.action_audio_club_to_now_playing)
    }

    /** Opens now playing: the sheet, or the now-playing screen. */
    fun openNowPlaying() = navigateToNowPlaying()

    /** Goes back from an album's tracks to the album grid. */
    fun showAlbums() = resetAlbumView()

    /**
     * Releasing the player controls here only collapses the sheet.
     */
    override fun release() {
        collapseSheet()
    }

    /**
     * AlbumSelectedAction runs before the views are switched. Tracks are reloaded only to recover
     * from an earlier error that left no items and no load running.
     */
    fun showAlbum(album: AudioAlbum) {
        AlbumSelectedAction(this).invoke(album)
        appBar?.setExpanded(true, false)
        bindAlbum(album)
        swipeRefresh.visibility = View.GONE
        trackListContainer.visibility = View.VISIBLE
        emptyState.visibility = View.GONE

        if (viewModel.trackError.value == true) {
            if (viewModel.trackItems.value.isNullOrEmpty() && viewModel.trackLoading.value != true) {
                viewModel.loadTracks(album)
            }
        }
        updateTrackErrorState()
        updateChipVisibility()
    }

    /**
     * sheetOpen is updated before the activity check, so the state is recorded even when the host
     * is not a MobileMainActivity. On expansion, the bottom nav is hidden in any landscape, not
     * only compact landscape; the rail is hidden and the status bar made transparent.
     */
    fun setSheetExpanded(expandedState: Boolean) {
        if (sheetOpen == expandedState) return
        sheetOpen = expandedState

        val activity = activity as? MobileMainActivity ?: return
        if (expandedState) {
            if (this@MobileBeldaTixFragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.hideBottomNav()
            }
            activity.setNavRailVisible(false)
            activity.setStatusBarTransparent(true)
        } else {
            updateSystemBars()
            activity.setNavRailVisible(true)
            activity.setStatusBarTransparent(false)
        }
    }

    /**
     * Clears the pending album, tracks, error flag and loading state, then fades back to the grid.
     * updateSpanCount runs here because onConfigurationChanged skips it while an album is open.
     */
    fun resetAlbumView() {
        viewModel.setLoading(false)
        viewModel._pendingAlbum.value = null
        viewModel.tracks.value = emptyList()
        viewModel.trackErrorShown.value = false
        animateCrossfade(this, swipeRefresh, trackListContainer)
        updateSpanCount()
        updateChipVisibility()
    }

    /**
     * The sheet relayout is posted so it runs after the new configuration's layout pass. While the
     * sheet is expanded, only the bottom nav is adjusted so the expanded bar state is kept. While
     * an album is open, the grid update is deferred to resetAlbumView. A grid mode change expands
     * the app bar without animation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (bottomSheetBehavior != null) {
            val npSheet = this@MobileBeldaTixFragment.view?.findViewById<FrameLayout>(R.id.np_sheet)
            npSheet?.post { npSheet.requestLayout() }
        }

        if (!isAdded || this@MobileBeldaTixFragment.view == null) return
        val behavior = bottomSheetBehavior
        if (behavior != null && behavior.getState() == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED) {
            val activity = activity as? MobileMainActivity
            if (activity != null) {
                if (isCompactLandscape) {
                    activity.hideBottomNav()
                } else {
                    activity.showBottomNav()
                }
            }
        } else {
            updateSystemBars()
        }

        updateChipVisibility()

        if (viewModel.isActive.value == true) return

        val modeChanged = updateSpanCount()
        if (modeChanged) {
            appBar?.setExpanded(true, false)
        }
    }

    /**
     * listMode picks view type 1 for the landscape list-card layout and 0 for the tile layout.
     * Changing it needs the full rebind that updateSpanCount performs.
     */
    class AlbumAdapter(
        @JvmField val onAlbumClick: (AudioAlbum) -> Unit,
    ) : ListAdapter<AudioAlbum, AlbumAdapter.ViewHolder>(DiffCallback()) {

        var listMode = false

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val album = getItem(position)
            val cover = holder.cover
            // Cancels any image request still bound to this recycled ImageView, so a slow cover
            // from an earlier album cannot land on this one.
            CoilUtils.dispose(cover)
            holder.name.text = album.name
            holder.artist.text = album.performerName
            holder.trackCount.text = "${album.getTrackCount()} tracks"
            // For example, "Blue by Ana, 12 tracks". The " by " part is left out when the
            // performer name is blank.
            holder.itemView.contentDescription = buildString {
                append(album.name)
                if (album.performerName.isNotBlank()) {
                    append(" by ")
                    append(album.performerName)
                }
                append(", ").append(album.getTrackCount()).append(" tracks")
            }
            val coverUrl = album.getFullCoverUrl()
            val loader = Coil.imageLoader(cover.context)
            val req = ImageRequest.Builder(cover.context)
                .data(coverUrl)
                .target(cover)
                .placeholder(R.drawable.audio_tile_placeholder)
                .error(R.drawable.audio_tile_placeholder)
                .build()
            loader.enqueue(req)
            // The listener captures the album bound at this moment; rebinding the holder replaces
            // it.
            holder.itemView.setOnClickListener { onAlbumClick(album) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = if (viewType == 1) R.layout.item_album_mobile_land else R.layout.item_album_mobile
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemViewType(position: Int): Int = if (listMode) 1 else 0

        class DiffCallback : DiffUtil.ItemCallback<AudioAlbum>() {
            override fun areContentsTheSame(oldItem: AudioAlbum, newItem: AudioAlbum): Boolean =
                oldItem == newItem

            override fun areItemsTheSame(oldItem: AudioAlbum, newItem: AudioAlbum): Boolean =
                oldItem.id == newItem.id
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val cover: ImageView = view.findViewById(R.id.album_cover)
            val name: TextView = view.findViewById(R.id.album_name)
            val artist: TextView = view.findViewById(R.id.album_artist)
            val trackCount: TextView = view.findViewById(R.id.album_track_count)
        }
    }

    class ChipAdapter(
        private val onChipClick: (ChipItem) -> Unit,
    ) : ListAdapter<ChipItem, ChipAdapter.ViewHolder>(DiffCallback()) {

        /**
         * The selected chip is tracked by adapter position, not by id, and starts on the first
         * chip. If the list changes, the selection stays on the same index.
         */
        @JvmField var selectedPosition = 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            val selected = position == selectedPosition
            val text = holder.text
            text.text = item.label
            text.isSelected = selected
            holder.itemView.isSelected = selected
            holder.itemView.setOnClickListener {
                // bindingAdapterPosition gives the holder's position at click time, which may
                // differ from the position it was bound at. It is NO_POSITION while the item is
                // being removed, and then the click is ignored.
                val clicked = holder.bindingAdapterPosition
                if (clicked == RecyclerView.NO_POSITION) return@setOnClickListener
                val previous = selectedPosition
                selectedPosition = clicked
                // Both the previous and the new chip rebind so their selected state updates. When
                // the same chip is clicked again, both calls target one item.
                notifyItemChanged(previous)
                notifyItemChanged(clicked)
                onChipClick(item)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_chip, parent, false)
            return ViewHolder(view)
        }

        class DiffCallback : DiffUtil.ItemCallback<ChipItem>() {
            override fun areContentsTheSame(oldItem: ChipItem, newItem: ChipItem): Boolean =
                oldItem == newItem

            override fun areItemsTheSame(oldItem: ChipItem, newItem: ChipItem): Boolean =
                oldItem.id == newItem.id
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val text: TextView = view.findViewById(R.id.chip_text)
        }
    }
}
