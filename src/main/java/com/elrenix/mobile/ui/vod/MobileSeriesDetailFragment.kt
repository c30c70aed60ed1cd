/*
 * Shows one series: a VodItem parsed from the "vodItemJson" argument fills the title, metadata,
 * ratings and poster, and then the fragment asks VodViewModel for its seasons. Results come back
 * through LiveData observers. Each observer wraps a handler class built with this fragment, and
 * those handlers can reach the public and @JvmField state (vodItem, seasons, episodes, selected
 * indices, episodesAdapter, views). A season chip calls loadEpisodesForSeason, which requests
 * details for that season id. An episode click requests a playback link, and a long click opens a
 * sheet that toggles the episode's watched flag. Setup order matters: vodItem must be parsed
 * before setupEpisodeList, and the metadata is bound before loadSeasons starts the fetch.
 */
package com.elrenix.mobile.ui.vod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.AppLogger
import app.repository.RatingRepository
import app.repository.VodRepository
import app.session.CategoryCacheManager
import app.session.FavoritesManager
import app.session.GeoBlockGuard
import app.session.ImageUrls
import app.session.RatingFormatter
import app.session.WatchedEpisodesManager
import app.util.parseSeasonNumber
import app.vod.SeasonChipAdapter
import app.vod.EpisodeAdapter
import app.vod.EpisodesErrorHandler
import app.vod.FileOptionsCallback
import app.vod.MovieDetailViewModelFactory
import com.elrenix.mobile.ui.vod.FunctionObserverAdapter as ObserverAdapter
import app.vod.SeriesPlaybackUrlHandler
import app.vod.RatingsLoadedHandler
import app.vod.SubtitleUrlHandler
import app.vod.SubtitlesReceivedHandler
import app.vod.VodViewModel
import app.vod.WatchedToggleListener
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.EnrichedRating
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.VodFileOption
import com.elrenix.mobile.data.models.VodItem

/**
 * Mobile series detail screen: poster, metadata, season selector, episode list.
 *
 * Loads episodes on season change.
 * Episode click requests the episode's playback link.
 */
class MobileSeriesDetailFragment : Fragment() {

    /**
     * Scoped to this fragment through ViewModelProvider(this, ...) in onViewCreated. It is public,
     * so code holding the fragment, such as the observer handlers, can call it.
     */
    lateinit var vodViewModel: VodViewModel
    private lateinit var favoritesManager: FavoritesManager
    /**
     * Created in onViewCreated before setupEpisodeList hands it to the EpisodeAdapter. Touching it
     * before then throws, because it is lateinit.
     */
    lateinit var watchedEpisodesManager: WatchedEpisodesManager

    // Header
    private lateinit var btnBack: ImageView
    private lateinit var btnFavorite: ImageView

    // Poster
    private lateinit var posterImage: ImageView

    // Info
    private lateinit var titleText: TextView
    private lateinit var yearText: TextView
    private lateinit var countrySeparator: TextView
    private lateinit var countryText: TextView

    // Ratings
    private lateinit var imdbBadge: LinearLayout
    private lateinit var imdbRatingText: TextView
    private lateinit var rtBadge: LinearLayout
    private lateinit var rtScoreText: TextView

    // Genres
    private lateinit var genresContainer: LinearLayout

    // Description
    lateinit var descriptionText: TextView

    // Credits
    private lateinit var directorContainer: LinearLayout
    private lateinit var directorText: TextView
    private lateinit var castContainer: LinearLayout
    private lateinit var castText: TextView

    // Season selector
    lateinit var seasonChips: RecyclerView
    lateinit var episodesLoading: ProgressBar
    lateinit var episodesEmpty: TextView
    lateinit var episodesList: RecyclerView

    /**
     * Null until the argument JSON parses. Every method that reads it returns early or falls back
     * to an empty id when it is null.
     */
    @JvmField var vodItem: VodItem? = null
    private var isFavorite = false

    // Season/episode state
    @JvmField var seasons: List<VodFileOption> = emptyList()
    /**
     * After a season is chosen this holds the season number from parseSeasonNumber, not the chip's
     * list position. onViewCreated resets it to 0 for each new item.
     */
    @JvmField var selectedSeasonIndex = 0
    @JvmField var subtitles: List<SubtitleFile> = emptyList()

    /**
     * Stays null until setupEpisodeList runs, for example when the geo-block check returns early.
     * That is why every use goes through ?. calls.
     */
    @JvmField var episodesAdapter: EpisodeAdapter? = null

    // Enriched poster URL passed in the arguments
    private var enrichedPosterUrl: String? = null
    /**
     * Holds the last URL given to loadPoster, so a repeated call with the same URL does nothing.
     * It is cleared for each new item so the first bind always loads.
     */
    private var loadedPosterUrl: String? = null

    // Episode playback context — set when an episode is clicked
    @JvmField var episodes: List<VodFileOption> = emptyList()
    /**
     * -1 means no episode is selected. A click sets it from indexOfFirst over episodes, which also
     * yields -1 when the clicked id is not in that list.
     */
    @JvmField var selectedEpisodeIndex: Int = -1
    /**
     * The episode click reads this season's id as the seasonId for the playback request. A null
     * value or a non-numeric id becomes 0 there.
     */
    @JvmField var selectedSeasonOption: VodFileOption? = null

    // Category name for watch-tracking gating
    private var categoryName: String? = null

    // Resolves category names from the shared cache for watch-tracking gating
    private var categoryResolver: CategoryCacheManager? = null

    /**
     * selectSeason gives static callers a way into the private loadEpisodesForSeason, with the
     * same effect as tapping a season chip.
     */
    companion object {
        const val INITIAL_INDEX = 0
        const val instanceFlags = 0

        /** Selects a season: its episodes load (the season chips and the first-season pick call it). */
        @JvmStatic
        fun selectSeason(fragment: MobileSeriesDetailFragment, season: VodFileOption) = fragment.loadEpisodesForSeason(season)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_series_detail_mobile, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Refresh watched state that may have changed while away
        episodesAdapter?.notifyDataSetChanged()
    }

    /**
     * When GeoBlockGuard reports a block, nothing else is set up. No views are bound, no observers
     * are attached and episodesAdapter stays null, so onResume does nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (GeoBlockGuard.checkGeoBlocked(this)) return

        // Must run before setupEpisodeList, which passes this manager into the adapter.
        watchedEpisodesManager = WatchedEpisodesManager(requireContext())

        // Bind views
        btnBack = view.findViewById(R.id.btn_back)
        btnFavorite = view.findViewById(R.id.btn_favorite)
        posterImage = view.findViewById(R.id.series_poster)
        titleText = view.findViewById(R.id.series_title)
        yearText = view.findViewById(R.id.series_year)
        countrySeparator = view.findViewById(R.id.country_separator)
        countryText = view.findViewById(R.id.series_country)
        imdbBadge = view.findViewById(R.id.imdb_badge)
        imdbRatingText = view.findViewById(R.id.imdb_rating_text)
        rtBadge = view.findViewById(R.id.rt_badge)
        rtScoreText = view.findViewById(R.id.rt_score_text)
        genresContainer = view.findViewById(R.id.genres_container)
        descriptionText = view.findViewById(R.id.series_description)
        directorContainer = view.findViewById(R.id.director_container)
        directorText = view.findViewById(R.id.series_director)
        castContainer = view.findViewById(R.id.cast_container)
        castText = view.findViewById(R.id.series_cast)

        val seasonsHeader: TextView = view.findViewById(R.id.seasons_header)
        seasonChips = view.findViewById(R.id.season_chips)
        episodesLoading = view.findViewById(R.id.episodes_loading)
        episodesEmpty = view.findViewById(R.id.episodes_empty)
        episodesList = view.findViewById(R.id.episodes_list)

        // The repository and factory are rebuilt on every call. ViewModelProvider returns any
        // existing VodViewModel already stored for this fragment, and the factory is only used
        // when none exists.
        val sessionManager = (requireActivity().application as ShowBoxApplication).sessionManager
        val vodRepository = VodRepository(sessionManager)
        val vodFactory = MovieDetailViewModelFactory(vodRepository)
        vodViewModel = ViewModelProvider(this, vodFactory).get(VodViewModel::class.java)

        favoritesManager = FavoritesManager(requireContext())

        // Observe ViewModel
        vodViewModel.fileOptions.observe(viewLifecycleOwner, ObserverAdapter(FileOptionsCallback(this)))
        vodViewModel.playbackUrl.observe(viewLifecycleOwner, ObserverAdapter(SeriesPlaybackUrlHandler(this)))
        vodViewModel.subtitles.observe(viewLifecycleOwner, ObserverAdapter(SubtitlesReceivedHandler(this)))
        vodViewModel.playbackError.observe(viewLifecycleOwner, ObserverAdapter(EpisodesErrorHandler(this)))
        vodViewModel.ratings.observe(viewLifecycleOwner, ObserverAdapter(RatingsLoadedHandler(this)))
        vodViewModel.posters.observe(viewLifecycleOwner, ObserverAdapter(SubtitleUrlHandler(this)))

        // Season chips — horizontal RecyclerView (touch-scrollable)
        val seasonAdapter = SeasonChipAdapter { season -> loadEpisodesForSeason(season) }
        // The chips run in a horizontal LinearLayoutManager, and each chip tap goes straight to
        // loadEpisodesForSeason.
        seasonChips.layoutManager = LinearLayoutManager(seasonChips.context, RecyclerView.HORIZONTAL, false)
        seasonChips.adapter = seasonAdapter

        // Parse VOD item from arguments
        val vodJson = arguments?.getString("vodItemJson")
        if (vodJson != null) {
            try {
                // Gson throws on malformed JSON. Any exception in the steps below also lands in
                // the catch, which logs it and navigates up.
                vodItem = Gson().fromJson(vodJson, VodItem::class.java)
                selectedSeasonIndex = 0
                categoryName = null // Reset for new series
                loadedPosterUrl = null
                // The adapter captures vodItem's id when it is built, so this call has to come
                // after the parse above.
                setupEpisodeList()
                val enrichedPoster = arguments?.getString("enrichedPosterUrl")
                // A blank enriched URL becomes null so the poster fallback chain in bindVodItem
                // moves on to the next source.
                enrichedPosterUrl = enrichedPoster?.ifBlank { null }
                bindVodItem()
                // Load seasons after binding
                loadSeasons()
            } catch (e: Exception) {
                AppLogger.error(e, "MobileSeriesDetailFragment: Failed to parse VOD item")
                findNavController().navigateUp()
            }
        } else {
            AppLogger.error("MobileSeriesDetailFragment: No VOD item provided")
            findNavController().navigateUp()
        }

        // Setup buttons
        btnBack.setOnClickListener { v ->
            findNavController().navigateUp()
        }

        // toggleFavorite returns the new state, and both the flag and the icon follow it. A tap
        // does nothing while vodItem is null.
        btnFavorite.setOnClickListener { v ->
            vodItem?.let { vod ->
                val isNowFavorite = favoritesManager.toggleFavorite(vod)
                isFavorite = isNowFavorite
                btnFavorite.setImageResource(
                    if (isNowFavorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_border
                )
            }
        }

        AppLogger.debug("MobileSeriesDetailFragment: View created")
    }

    /**
     * Shows the loading state and requests the episodes of the selected season.
     */
    private fun loadEpisodesForSeason(season: VodFileOption) {
        // Example: an id of "12" requests season 12, while a non-numeric id such as "s1" requests
        // season 0. The highlight and the selected index are cleared first. The spinner is shown
        // while the list and empty text are hidden until a result arrives through the fileOptions
        // observer.
        val vod = vodItem ?: return
        val seasonId = season.id.toIntOrNull() ?: 0
        AppLogger.debug("MobileSeriesDetailFragment: Loading episodes for season ${season.name} (id=$seasonId)")
        episodesAdapter?.setSelectedId(null)
        selectedEpisodeIndex = -1
        selectedSeasonOption = season
        selectedSeasonIndex = parseSeasonNumber(season.seasonNumber, season.name)
        episodesLoading.visibility = View.VISIBLE
        episodesList.visibility = View.GONE
        episodesEmpty.visibility = View.GONE
        vodViewModel.loadDetails(vod.id, seasonId)
    }

    /**
     * Bind VodItem metadata to the UI on the main thread.
     *
     * Called once from [onViewCreated] before [loadSeasons] fetches extra data.
     */
    private fun bindVodItem() {
        // Year, country, genres, director and cast are only made visible when they have a value.
        // Nothing here hides them, so otherwise they keep the visibility set by the layout.
        val vod = vodItem ?: return

        // Title
        titleText.text = vod.name

        // Favorite state
        isFavorite = favoritesManager.isFavorite(vod.id)
        btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_border
        )

        // Year + Country (inline)
        if (!vod.year.isNullOrBlank()) {
            yearText.text = vod.year
            yearText.visibility = View.VISIBLE
        }
        if (!vod.country.isNullOrBlank()) {
            countryText.text = vod.country
            countryText.visibility = View.VISIBLE
            // Show separator dot only when both year and country are visible
            countrySeparator.visibility = if (!vod.year.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        // Ratings: check cache for enrichment, fall back to VodItem data
        val cachedRating = RatingRepository.getCachedRating(vod.id)
        bindRatings(cachedRating)

        // Genres (inline tags)
        if (!vod.genresStr.isNullOrBlank()) {
            // Old tags are removed so a second bind does not duplicate them.
            genresContainer.removeAllViews()
            // Example: "Drama, ,Crime,Thriller,War,History" becomes Drama, Crime, Thriller and
            // War. Blank entries are dropped and at most four tags are kept.
            val genres = vod.genresStr
                .split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .take(4)
            for (genre in genres) {
                val tag = layoutInflater.inflate(R.layout.item_genre_tag, genresContainer, false) as TextView
                tag.text = genre
                genresContainer.addView(tag)
            }
            genresContainer.visibility = View.VISIBLE
        }

        // Description
        descriptionText.text = if (vod.description.isNullOrBlank()) {
            "No description available."
        } else {
            vod.description
        }
        descriptionText.maxLines = 4
        descriptionText.ellipsize = android.text.TextUtils.TruncateAt.END
        // The line count decides the state. At 4 lines the text expands to unlimited lines with no
        // ellipsis, and any other value collapses it back to 4 lines ending in an ellipsis.
        descriptionText.setOnClickListener { v ->
            if (descriptionText.maxLines == 4) {
                descriptionText.maxLines = Int.MAX_VALUE
                descriptionText.ellipsize = null
            } else {
                descriptionText.maxLines = 4
                descriptionText.ellipsize = android.text.TextUtils.TruncateAt.END
            }
        }

        // Director
        if (!vod.director.isNullOrBlank()) {
            directorText.text = vod.director
            directorContainer.visibility = View.VISIBLE
        }

        // Cast
        if (!vod.actors.isNullOrBlank()) {
            castText.text = vod.actors
            castContainer.visibility = View.VISIBLE
        }

        // Poster: enriched URL is preferred; fall back to cached poster,
        // then VodItem poster, then screenshot.
        val posterUrl = enrichedPosterUrl
            ?: vodViewModel.posters.value?.get(vod.id)
            ?: vod.poster?.takeIf { it.isNotBlank() }?.let { ImageUrls.resolveUrl(it) }
            ?: vod.screenshotUri.takeIf { it.isNotBlank() }?.let { ImageUrls.resolveUrl(it) }
        loadPoster(posterUrl)
    }

    /**
     * Load the VOD detail's poster image.
     */
    fun loadPoster(url: String?) {
        // The equality check runs before the URL is stored. A null or blank URL is recorded and
        // then ignored, and calling again with the same URL, loaded or not, returns here.
        if (url == loadedPosterUrl) return
        loadedPosterUrl = url
        if (url.isNullOrBlank()) return
        posterImage.let { view ->
            val loader = Coil.imageLoader(view.context)
            // Coil enqueues the request with the poster view as its target. The panel colour shows
            // while loading and on error, and all four corners use the same dimen radius.
            val request = ImageRequest.Builder(view.context)
                .data(url)
                .target(view)
                .crossfade(true)
                .placeholder(R.color.panel_background)
                .error(R.color.panel_background)
                .transformations(RoundedCornersTransformation(resources.getDimension(R.dimen.vod_card_corner_radius), resources.getDimension(R.dimen.vod_card_corner_radius), resources.getDimension(R.dimen.vod_card_corner_radius), resources.getDimension(R.dimen.vod_card_corner_radius)))
                .build()
            loader.enqueue(request)
        }
    }

    /**
     * Map [cachedRating] (if available) and static [VodItem] scores onto the
     * IMDb / Rotten Tomatoes badges using [RatingFormatter].
     */
    fun bindRatings(cachedRating: EnrichedRating?) {
        val vod = vodItem ?: return

        // RatingFormatter combines the IMDb score, the Kinopoisk score and the cached rating into
        // one score and source label. A null result hides the first badge.
        val display = RatingFormatter.format(
            vod.ratingImdb,
            vod.ratingKinopoisk,
            cachedRating
        )

        if (display != null) {
            imdbRatingText.text = "${display.score} ${display.source}"
            imdbBadge.visibility = View.VISIBLE
        } else {
            imdbBadge.visibility = View.GONE
        }

        // Rotten Tomatoes badge
        val rt = cachedRating?.rottenTomatoes
        // Only a positive Rotten Tomatoes value from the cached rating shows the badge. For
        // example, 87 shows "87% RT", while 0 or null hides it.
        if (rt != null && rt > 0) {
            rtScoreText.text = "$rt% RT"
            rtBadge.visibility = View.VISIBLE
        } else {
            rtBadge.visibility = View.GONE
        }
    }

    private fun setupEpisodeList() {
        // The vodId is fixed at construction and is "" if vodItem is null.
        // isWatchTrackingAvailable is passed as a function reference, so the adapter gets a fresh
        // answer on each call.
        val adapter = EpisodeAdapter(
            vodId = vodItem?.id ?: "",
            watchedEpisodesManager = watchedEpisodesManager,
            isWatchTrackingAvailable = ::isWatchTrackingAvailable,
            onEpisodeClick = { episode ->
                AppLogger.debug("MobileSeriesDetailFragment: Episode clicked - id=${episode.id}, name=${episode.name}")
                selectedEpisodeIndex = episodes.indexOfFirst { it.id == episode.id }
                // Update adapter highlight so UI shows current episode
                episodesAdapter?.setSelectedId(episode.id)
                // Play the episode directly
                val vod = vodItem
                val vodId = vod?.id ?: ""
                val seasonId = selectedSeasonOption?.id?.toIntOrNull() ?: 0
                val scopeId = episode.id.toIntOrNull() ?: 0
                vodViewModel.getEpisodePlaybackLink(vodId, seasonId, scopeId, episode.seriesNumber)
            },
            onEpisodeLongClick = { episode, position ->
                val vod = vodItem ?: return@EpisodeAdapter
                val ctx = context ?: return@EpisodeAdapter
                // Gate watch-tracking for categories that don't support it
                if (!isWatchTrackingAvailable()) {
                    // When tracking is unavailable, the row is redrawn and a toast explains why,
                    // and no sheet opens.
                    episodesAdapter?.refreshItemAt(position)
                    Toast.makeText(ctx, "Watched tracking isn't available for this category", Toast.LENGTH_SHORT).show()
                    return@EpisodeAdapter
                }
                val dialog = BottomSheetDialog(ctx)
                val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_episode_actions, null)
                val episodeNumber = episode.seriesNumber.ifBlank { (position + 1).toString() }
                val episodeTitle = episode.name.ifBlank { "Episode $episodeNumber" }
                sheetView.findViewById<TextView>(R.id.sheet_title).text = "Episode $episodeNumber · $episodeTitle"
                val toggleLabel = sheetView.findViewById<TextView>(R.id.action_toggle_label)
                val toggleContainer = sheetView.findViewById<View>(R.id.action_toggle_watched)
                val isWatched = watchedEpisodesManager.isEpisodeWatched(vod.id, episode.id)
                toggleLabel.text = if (isWatched) "Mark as unwatched" else "Mark as watched"
                toggleContainer.setOnClickListener {
                    // Both branches build the same WatchedToggleListener. They differ only in the
                    // toast text.
                    if (isWatched) {
                        WatchedToggleListener(this, position, ctx, dialog, isWatched, vod, episode, episodeTitle).onClick(it)
                        Toast.makeText(ctx, "Marked as unwatched", Toast.LENGTH_SHORT).show()
                    } else {
                        WatchedToggleListener(this, position, ctx, dialog, isWatched, vod, episode, episodeTitle).onClick(it)
                        Toast.makeText(ctx, "Marked as watched", Toast.LENGTH_SHORT).show()
                    }
                    // After the toggle, the row is redrawn and the sheet is closed.
                    episodesAdapter?.refreshItemAt(position)
                    dialog.dismiss()
                }
                dialog.setContentView(sheetView)
                dialog.show()
            }
        )
        episodesAdapter = adapter
        episodesList.layoutManager = LinearLayoutManager(episodesList.context)
        episodesList.adapter = adapter
        // Nested scrolling is off, so the episode list does not scroll on its own inside the
        // scrolling parent layout.
        episodesList.isNestedScrollingEnabled = false
    }

    /**
     * Returns true if the VOD category supports watch tracking.
     * Uses the shared [WatchedEpisodesManager] category allowlist.
     * Resolves human-readable category names from the category cache.
     */
    fun isWatchTrackingAvailable(): Boolean {
        // An empty name returns true, so tracking stays allowed until a category name resolves.
        val resolvedName = resolveCategoryName()
        if (resolvedName.isEmpty()) return true // show all until category loads
        return WatchedEpisodesManager.isSeriesCategory(resolvedName)
    }

    /**
     * Resolves the human-readable category name from VodItem (or fallback arguments).
     * Used for watch-tracking gating.
     */
    fun resolveCategoryName(): String {
        // Only a non-empty result is cached, so an empty lookup is retried on the next call.
        // onViewCreated resets the cache to null for each new item. Without an attached context
        // this returns "", which leaves tracking allowed.
        if (categoryName != null) return categoryName!!
        val ctx = context?.applicationContext ?: return ""
        val resolver = categoryResolver ?: CategoryCacheManager(ctx).also { categoryResolver = it }
        // Primary: VodItem categoryId resolved via cache
        val fromVod = vodItem?.categoryId?.takeIf { it.isNotBlank() }?.let {
            resolver.getCategoryTitle(it).trim()
        } ?: ""
        // Fallback: categoryName from nav arguments (for callers that pass it directly)
        val fromArgs = (arguments?.getString("categoryName") ?: "").trim()
        // The cache title for the item's categoryId takes precedence. The "categoryName" argument
        // is used only when the categoryId is blank or the lookup gives an empty title.
        val resolved = fromVod.ifEmpty { fromArgs }
        if (resolved.isNotEmpty()) categoryName = resolved
        return resolved
    }

    /**
     * Fetches the enriched rating and loads the series seasons.
     */
    private fun loadSeasons() {
        // The enriched rating and the season list are requested together. This call to loadDetails
        // passes no season id, unlike loadEpisodesForSeason.
        val vod = vodItem ?: return

        // Fetch the enriched rating via the shared ViewModel.
        vodViewModel.fetchEnrichedRating(vod)

        AppLogger.debug("MobileSeriesDetailFragment: Loading seasons for series ID: ${vod.id}")

        // Show loading state
        episodesLoading.visibility = View.VISIBLE

        // Only the spinner is changed here. The list and empty-text visibility are left to
        // whichever handler receives the result.
        vodViewModel.loadDetails(vod.id)
    }

}
