/*
 * Shows the details of one movie, passed in as JSON through the fragment arguments, and hands
 * playback off to PlaybackActivity. onViewCreated binds the views, builds a fragment-scoped
 * VodViewModel and registers handler objects on its LiveData. It then parses the item and calls
 * populateDetails followed by loadFileOptions; a missing or unreadable item navigates back
 * instead. populateDetails fills text, favorite state, genres, cached ratings and the poster,
 * while loadFileOptions starts background loads on the ViewModel's scope. Each handler object is
 * given this fragment, so the public fields and the static startPlayback form the state and entry
 * point they share.
 */
package com.elrenix.mobile.ui.vod

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activation.ActionClickHandler
import app.activation.ViewClickHandler
import app.compat.ClickListener
import logging.AppLogger
import app.repository.RatingRepository
import app.repository.VodRepository
import app.session.CategoryCacheManager
import app.session.FavoritesManager
import app.session.GeoBlockGuard
import app.session.ImageUrls
import app.session.RatingFormatter
import app.vod.FetchEnrichedRatingJob
import app.vod.FileOptionAdapter
import app.vod.FileOptionClickHandler
import app.vod.FileOptionsLoadedHandler
import app.vod.FilesErrorHandler
import app.vod.LoadFileOptionsCoroutine
import app.vod.MovieDetailViewModelFactory
import app.vod.MoviePosterCallback
import app.vod.MovieRatingsCallback
import app.vod.PlaybackUrlHandler
import app.vod.StartPlaybackCoroutine
import app.vod.SubtitleFilesHandler
import app.vod.VodViewModel
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.EnrichedRating
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.VodItem
import com.elrenix.mobile.ui.playback.PlaybackActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Mobile movie details screen.
 */
class MobileMovieDetailFragment : Fragment() {

    @JvmField
    var vodItem: VodItem? = null
    /**
     * Set from FavoritesManager in populateDetails; it decides which favorite icon is drawn.
     */
    @JvmField
    var isFavorite = false
    /**
     * Poster URL from the arguments, kept only when not blank. When set, it wins over every other
     * poster source and stops loadFileOptions from asking the ViewModel to enrich posters.
     */
    var enrichedPosterUrl: String? = null
    /**
     * Last URL given to loadPoster, used to skip repeat loads of the same image; reset in
     * onViewCreated so a recreated view loads its poster again.
     */
    var currentPosterUrl: String? = null
    /**
     * Starts empty so startPlayback can run before any subtitles are known; startPlayback reads it
     * at call time, so only subtitles stored before that call reach the player.
     */
    @JvmField
    var subtitles = listOf<SubtitleFile>()

    // ViewModel
    lateinit var vodViewModel: VodViewModel

    // Views
    lateinit var btnBack: ImageView
    lateinit var btnFavorite: ImageView
    lateinit var posterImage: ImageView
    lateinit var titleText: TextView
    lateinit var yearText: TextView
    lateinit var metaSeparator: TextView
    lateinit var durationText: TextView
    lateinit var countrySeparator: TextView
    lateinit var countryText: TextView

    // IMDB badge
    lateinit var imdbBadge: LinearLayout
    lateinit var imdbRatingText: TextView

    // RT badge
    lateinit var rtBadge: LinearLayout
    lateinit var rtScoreText: TextView

    // Metascore badge
    lateinit var metaBadge: LinearLayout
    lateinit var metascoreText: TextView

    lateinit var genresContainer: LinearLayout
    lateinit var descriptionText: TextView

    // Director / Cast
    lateinit var directorContainer: LinearLayout
    lateinit var directorText: TextView
    lateinit var castContainer: LinearLayout
    lateinit var castText: TextView

    // Files list
    lateinit var filesLoading: ProgressBar
    lateinit var filesEmpty: TextView
    lateinit var filesList: RecyclerView

    /**
     * Created in onViewCreated with a click handler that holds this fragment.
     */
    lateinit var filesAdapter: FileOptionAdapter
    lateinit var favoritesManager: FavoritesManager


    companion object {
        const val instanceFlags = 0

        /**
         * Opens the player for [url] with the loaded subtitles and the resolved category title.
         */
        @JvmStatic
        fun startPlayback(
            fragment: MobileMovieDetailFragment,
            url: String,
            title: String?
        ) {
            AppLogger.info("MobileMovieDetailFragment: Starting playback with ${fragment.subtitles.size} subtitles")

            // The application context, not the fragment's, goes to the cache and the background
            // job, so neither is tied to this screen's lifetime.
            val appContext = fragment.requireContext().applicationContext

            // Example: a cached title of "  Action " becomes "Action". If vodItem is null or the
            // cached title trims to empty, the "categoryName" argument is used, and if that is
            // absent too the result is an empty string.
            val categoryTitle = fragment.vodItem?.let { item ->
                CategoryCacheManager(appContext)
                    .getCategoryTitle(item.categoryId)
                    .trim()
            }.orEmpty().ifEmpty {
                fragment.arguments?.getString("categoryName")?.trim().orEmpty()
            }

            val vodItem = fragment.vodItem

            if (vodItem != null) {
                // Runs on IO in the view lifecycle scope, so it is cancelled when the view is
                // destroyed; viewLifecycleOwner throws if the fragment has no view. The activity
                // below is started without waiting for this job.
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    StartPlaybackCoroutine(appContext, vodItem, categoryTitle).launch()
                }
            }

            // Started even when vodItem is null, in which case no background job was launched.
            fragment.startActivity(
                PlaybackActivity.IntentBuilder.createPlaybackIntent(
                    context = fragment.requireContext(),
                    url = url,
                    title = title,
                    isVOD = true,
                    subtitles = fragment.subtitles,
                    categoryTitle = categoryTitle,
                    hasVodDetail = true
                )
            )
        }
    }

    /**
     * Only inflates the layout; all binding happens in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_movie_detail_mobile, container, false)

    /**
     * Must finish before any other method here runs, since they all use the lateinit views and
     * ViewModel. If the geo guard returns true, none of these are set, and calling
     * populateDetails, loadPoster or bindRatings would throw UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bail out before touching any views when the guard says so
        if (GeoBlockGuard.checkGeoBlocked(this)) return

        // Initialize views
        fun <T : View> v(id: Int): T = view.findViewById(id)
        btnBack = v(R.id.btn_back)
        btnFavorite = v(R.id.btn_favorite)
        posterImage = v(R.id.movie_poster)
        // Cleared because the fragment instance and its fields can outlive a destroyed view;
        // without this, loadPoster could skip loading into the new ImageView.
        currentPosterUrl = null
        titleText = v(R.id.movie_title)
        yearText = v(R.id.movie_year)
        metaSeparator = v(R.id.meta_separator)
        durationText = v(R.id.movie_duration)
        countrySeparator = v(R.id.country_separator)
        countryText = v(R.id.movie_country)
        imdbBadge = v(R.id.imdb_badge)
        imdbRatingText = v(R.id.imdb_rating_text)
        rtBadge = v(R.id.rt_badge)
        rtScoreText = v(R.id.rt_score_text)
        metaBadge = v(R.id.meta_badge)
        metascoreText = v(R.id.metascore_text)
        genresContainer = v(R.id.genres_container)
        descriptionText = v(R.id.movie_description)
        directorContainer = v(R.id.director_container)
        directorText = v(R.id.movie_director)
        castContainer = v(R.id.cast_container)
        castText = v(R.id.movie_cast)
        filesLoading = v(R.id.files_loading)
        filesEmpty = v(R.id.files_empty)
        filesList = v(R.id.files_list)

        // Initialize ViewModel
        val app = requireActivity().application as ShowBoxApplication
        val vodRepo = VodRepository(app.sessionManager)
        val viewModelFactory = MovieDetailViewModelFactory(vodRepo)
        // Scoped to this fragment, so the same VodViewModel is returned across view recreation and
        // the factory is used only when none exists yet.
        vodViewModel = ViewModelProvider(this, viewModelFactory).get(VodViewModel::class.java)

        // Favorites manager
        favoritesManager = FavoritesManager(requireContext())

        // Observe ViewModel LiveData
        vodViewModel.fileOptions.observe(viewLifecycleOwner, FunctionObserverAdapter(FileOptionsLoadedHandler(this)))
        // Observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // added again on the next onViewCreated.
        vodViewModel.playbackUrl.observe(viewLifecycleOwner, FunctionObserverAdapter(PlaybackUrlHandler(this)))
        vodViewModel.subtitles.observe(viewLifecycleOwner, FunctionObserverAdapter(SubtitleFilesHandler(this)))
        vodViewModel.playbackError.observe(viewLifecycleOwner, FunctionObserverAdapter(FilesErrorHandler(this)))
        vodViewModel.ratings.observe(viewLifecycleOwner, FunctionObserverAdapter(MovieRatingsCallback(this)))
        vodViewModel.posters.observe(viewLifecycleOwner, FunctionObserverAdapter(MoviePosterCallback(this)))

        // Setup file options adapter
        filesAdapter = FileOptionAdapter(FileOptionClickHandler(this))
        filesList.layoutManager = LinearLayoutManager(filesList.context)
        filesList.adapter = filesAdapter
        // Turned off so the list does not take nested-scroll gestures of its own.
        filesList.isNestedScrollingEnabled = false

        // Parse the VOD item passed via arguments
        val vodJson = arguments?.getString("vodItemJson")
        // Observers and the adapter are set up before parsing, so they are already registered when
        // populateDetails and loadFileOptions start their work.
        if (vodJson != null) {
            try {
                vodItem = Gson().fromJson(vodJson, VodItem::class.java)
                // Blank strings become null here, so the poster fallback chain in populateDetails
                // moves on to the next source.
                enrichedPosterUrl = arguments?.getString("enrichedPosterUrl")?.takeIf { it.isNotBlank() }
                populateDetails()
                // Runs after populateDetails, which has already read the cached rating and any
                // poster held by the ViewModel.
                loadFileOptions()
            } catch (e: Exception) {
                // Any exception from parsing or from the two calls above lands here and leaves the
                // screen.
                AppLogger.error(e, "MobileMovieDetailFragment: Failed to parse VOD item")
                findNavController().navigateUp()
            }
        } else {
            AppLogger.warn("MobileMovieDetailFragment: No VOD item provided")
            findNavController().navigateUp()
        }

        // The listeners are attached even on the paths that called navigateUp above.
        btnBack.setOnClickListener(ViewClickHandler(3, this))
        btnFavorite.setOnClickListener(ActionClickHandler(7, this))

        AppLogger.info("MobileMovieDetailFragment: View created")
    }

    fun populateDetails() {
        // Each view below is either set every time or only switched to visible; a missing field
        // leaves that view with the visibility the layout gives it.
        val item = vodItem ?: return

        titleText.text = item.name

        // Check favorite status
        isFavorite = favoritesManager.isFavorite(item.id)
        btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_border
        )

        // Year
        if (!item.year.isNullOrBlank()) {
            yearText.text = item.year
            yearText.visibility = View.VISIBLE
        }

        // Duration
        if (!item.duration.isNullOrBlank()) {
            // Whole minutes are split into hours and minutes: "135" gives 2h 15m and "45" gives
            // 45m. A value that is not an integer, such as "1:30", is shown as it is.
            val mins = item.duration.toIntOrNull()
            if (mins != null) {
                val hours = mins / 60
                val remainingMins = mins % 60
                durationText.text = if (hours > 0) {
                    "${hours}h ${remainingMins}m"
                } else {
                    "${remainingMins}m"
                }
            } else {
                durationText.text = item.duration
            }
            durationText.visibility = View.VISIBLE
            // Show separator between year & duration
            metaSeparator.visibility = if (!item.year.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        // Country
        if (!item.country.isNullOrBlank()) {
            countryText.text = item.country
            countryText.visibility = View.VISIBLE
            countrySeparator.visibility = View.VISIBLE
        }

        // Ratings
        bindRatings(RatingRepository.getCachedRating(item.id))

        // Genres
        if (!item.genresStr.isNullOrBlank()) {
            // Cleared first so calling populateDetails again does not stack duplicate tags.
            genresContainer.removeAllViews()
            // Example: "Drama, , Comedy,Action,War,Crime" yields tags Drama, Comedy, Action and
            // War; empty pieces are dropped before the limit of four is applied.
            item.genresStr
                .split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .take(4)
                .forEach { genre ->
                    val tag = layoutInflater.inflate(R.layout.item_genre_tag, genresContainer, false) as TextView
                    tag.text = genre
                    genresContainer.addView(tag)
                }
            genresContainer.visibility = View.VISIBLE
        }

        // Description
        descriptionText.text = if (!item.description.isNullOrBlank()) {
            item.description
        } else {
            "No description available."
        }
        // Collapsed to 4 lines by default
        descriptionText.maxLines = 4
        descriptionText.ellipsize = TextUtils.TruncateAt.END
        descriptionText.setOnClickListener(ClickListener(8, this))

        // Director
        if (!item.director.isNullOrBlank()) {
            directorText.text = item.director
            directorContainer.visibility = View.VISIBLE
        }

        // Cast
        if (!item.actors.isNullOrBlank()) {
            castText.text = item.actors
            castContainer.visibility = View.VISIBLE
        }

        // Poster: enriched URL > ViewModel-observed > item.poster > screenshotUri
        val posterUrl = enrichedPosterUrl
            ?: vodViewModel.posters.value?.get(item.id)
            ?: item.poster?.takeIf { it.isNotBlank() }?.let { ImageUrls.resolveUrl(it) }
            ?: item.screenshotUri?.takeIf { it.isNotBlank() }?.let { ImageUrls.resolveUrl(it) }

        // Example: with no enriched URL and no entry for item.id in the posters map, a non-blank
        // item.poster is resolved through ImageUrls. If every source is absent, the URL is null
        // and loadPoster draws nothing.
        loadPoster(posterUrl)
    }

    /**
     * Must run after onViewCreated has set up the views and ViewModel.
     */
    fun loadFileOptions() {
        // Both background launches use the ViewModel scope, so they keep running through view
        // recreation and are cancelled only when the ViewModel is cleared.
        val item = vodItem ?: return

        // Fire enriched rating in background
        vodViewModel.viewModelScope.launch(Dispatchers.IO) { FetchEnrichedRatingJob(item, vodViewModel).launch() }

        // Trigger poster enrichment if no enriched poster URL was passed in
        if (enrichedPosterUrl.isNullOrBlank()) {
            // Enrichment is requested only when there is no enriched URL, no poster and no
            // screenshot, the id is non-blank and the item is not a series.
            val hasPoster = !item.poster.isNullOrBlank() || item.screenshotUri.isNotBlank()
            if (!hasPoster && item.id.isNotBlank() && !item.isSeries) {
                vodViewModel.enrichPosters(listOf(item))
            }
        }

        AppLogger.info("MobileMovieDetailFragment: Loading file options for movie ID: ${item.id}")
        // Shown before the load starts; this class never hides it.
        filesLoading.visibility = View.VISIBLE
        // The id is copied into a local so the launched block captures only the string.
        val id = item.id

        vodViewModel.viewModelScope.launch { LoadFileOptionsCoroutine(vodViewModel, id).launch() }
    }

    /**
     * Loads url into the poster view through Coil's shared image loader.
     */
    fun loadPoster(url: String?) {
        // The same URL as last time does nothing, including null twice in a row; for example, a
        // second call with the URL already shown returns here.
        if (url == currentPosterUrl) return
        // Recorded before the blank check, so a null or blank URL also counts as the current one
        // and the view keeps whatever image it had.
        currentPosterUrl = url

        if (url.isNullOrBlank()) return

        val imageLoader = Coil.imageLoader(posterImage.context)
        val request = ImageRequest.Builder(posterImage.context)
            .data(url)
            .target(posterImage)
            .crossfade(true)
            .placeholder(R.color.panel_background)
            .error(R.color.panel_background)
            .apply {
                // The radius comes from the fragment's resources and rounds all four corners
                // equally.
                val radius = resources.getDimension(R.dimen.vod_card_corner_radius)
                transformations(RoundedCornersTransformation(radius, radius, radius, radius))
            }
            .build()
        // enqueue returns at once and the image reaches posterImage later, with the panel
        // background color shown while loading and on error.
        imageLoader.enqueue(request)
    }

    /** Shows or hides rating badges based on available data. */
    fun bindRatings(extraRatings: EnrichedRating?) {
        // Unlike populateDetails, every branch sets visibility both ways, so a later call with
        // newer data can hide a badge shown earlier. populateDetails first calls it with the
        // cached rating.
        val item = vodItem ?: return

        // Picks one headline rating from the item's two rating fields and the enriched data; null
        // means there is none to show, and the result supplies its own label.
        val rating = RatingFormatter.format(
            item.ratingImdb,
            item.ratingKinopoisk,
            extraRatings
        )

        if (rating != null) {
            imdbRatingText.text = "${rating.label} ${rating.value}"
            imdbBadge.visibility = View.VISIBLE
        } else {
            imdbBadge.visibility = View.GONE
        }

        val rt = extraRatings?.rottenTomatoes
        // Zero and null both hide the badge; for example, 87 is shown as "87% RT".
        if (rt != null && rt > 0) {
            rtScoreText.text = "$rt% RT"
            rtBadge.visibility = View.VISIBLE
        } else {
            rtBadge.visibility = View.GONE
        }

        val meta = extraRatings?.metascore
        // Same rule as above: 74 gives "74 Meta", while 0 or null hides it.
        if (meta != null && meta > 0) {
            metascoreText.text = "$meta Meta"
            metaBadge.visibility = View.VISIBLE
        } else {
            metaBadge.visibility = View.GONE
        }
    }

}
