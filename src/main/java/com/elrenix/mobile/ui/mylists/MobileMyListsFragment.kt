/*
 * Shows the user's saved titles in a poster grid, filtered by a horizontal row of five chips. A
 * chip tap stores the chosen key in selectedFilter and calls loadItems. loadItems cancels any
 * earlier load, builds the list on the IO dispatcher from favorites, history or watched episodes,
 * then hands it to VodGridAdapter and shows either the grid or a filter-specific empty state. The
 * grid's column count follows the window size class: it is set once at creation and then updated
 * while the view is started. Tapping a card serializes the item to JSON and navigates to the
 * series or movie detail destination.
 */
package com.elrenix.mobile.ui.mylists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.RoundedCornersTransformation
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.FavoriteItem
import com.elrenix.mobile.data.models.InProgressSeries
import com.elrenix.mobile.ui.main.MobileMainActivity
import logging.AppLogger
import app.session.FavoritesManager
import app.session.GeoBlockGuard
import app.session.HistoryManager
import app.session.LastWatchedComparator
import app.session.WatchedEpisodesManager
import session.WindowSizeClass
import app.session.WindowSizeClassProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Mobile My Lists fragment with filter chips.
 * Shows 5 filter pills: All, Movies, Series, Watching, History.
 */
class MobileMyListsFragment : Fragment() {

    /**
     * These are created in onViewCreated and are lateinit, so reading them before that point, or
     * after a geo-block early return, throws.
     */
    private lateinit var favoritesManager: FavoritesManager
    private lateinit var historyManager: HistoryManager
    private lateinit var watchedEpisodesManager: WatchedEpisodesManager

    private lateinit var filterChips: RecyclerView
    private lateinit var myListsGrid: RecyclerView
    private lateinit var emptyState: LinearLayout
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyText: TextView
    private lateinit var emptySubtitle: TextView

    private lateinit var chipAdapter: FilterChipAdapter
    private lateinit var gridAdapter: VodGridAdapter

    /**
     * Holds one of the filter keys from FilterChipAdapter.filters and defaults to "all". It is a
     * fragment field rather than a view field, so it outlives view recreation and is used to
     * restore the chip selection.
     */
    private var selectedFilter = "all"
    /**
     * Keeps the running load so that a newer filter choice can cancel it; otherwise a slower,
     * stale load could finish last and overwrite the grid.
     */
    private var loadJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_lists_mobile, container, false)
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated may return early on geo-block before gridAdapter is set, and this check
        // stops loadItems from touching uninitialized views. On first show, onResume follows
        // onViewCreated, so this call cancels and replaces the load started there.
        if (!::gridAdapter.isInitialized) return
        loadItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When this returns true, no manager, view or adapter is initialized and no load is
        // started.
        if (GeoBlockGuard.checkGeoBlocked(this)) return

        val ctx = requireContext()
        favoritesManager = FavoritesManager(ctx)
        historyManager = HistoryManager(ctx)
        watchedEpisodesManager = WatchedEpisodesManager(ctx)

        filterChips = view.findViewById(R.id.filter_chips)
        myListsGrid = view.findViewById(R.id.my_lists_grid)
        emptyState = view.findViewById(R.id.empty_state)
        emptyIcon = view.findViewById(R.id.empty_icon)
        emptyText = view.findViewById(R.id.empty_text)
        emptySubtitle = view.findViewById(R.id.empty_subtitle)

        // Setup filter chip bar
        chipAdapter = FilterChipAdapter { filter ->
            selectedFilter = filter
            loadItems()
        }
        // Restores the highlighted chip from selectedFilter. indexOfFirst gives -1 for an unknown
        // key, and coerceAtLeast turns that into 0 ("All").
        chipAdapter.selectedPosition = chipAdapter.filters.indexOfFirst { it.first == selectedFilter }.coerceAtLeast(0)
        filterChips.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        filterChips.adapter = chipAdapter

        // Setup grid
        gridAdapter = VodGridAdapter { item -> navigateToDetail(item) }
        // Maps the size class to a span count, for example MEDIUM gives 4 columns. The collector
        // below repeats this mapping, so both must stay in step.
        val columns = when (WindowSizeClassProvider.windowSizeClassFlow.value) {
            WindowSizeClass.COMPACT -> 3
            WindowSizeClass.MEDIUM -> 4
            WindowSizeClass.EXPANDED -> 5
            WindowSizeClass.LARGE -> 6
            WindowSizeClass.EXTRA_LARGE -> 7
        }
        myListsGrid.layoutManager = GridLayoutManager(requireContext(), columns)
        myListsGrid.adapter = gridAdapter

        // Forward vertical scroll deltas to the main activity
        myListsGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Only the vertical delta dy is passed on; the horizontal dx is ignored.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (activity as? MobileMainActivity)?.onRecyclerScrolled(dy)
            }
        })

        // Reactive column count on window size class changes
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view lifecycle is at least STARTED. It is cancelled
            // on stop and restarted on each start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                WindowSizeClassProvider.windowSizeClassState.collect { sizeClass ->
                    val newColumns = when (sizeClass) {
                        WindowSizeClass.COMPACT -> 3
                        WindowSizeClass.MEDIUM -> 4
                        WindowSizeClass.EXPANDED -> 5
                        WindowSizeClass.LARGE -> 6
                        WindowSizeClass.EXTRA_LARGE -> 7
                    }
                    (myListsGrid.layoutManager as? GridLayoutManager)?.let { layoutManager ->
                        if (layoutManager.spanCount != newColumns) {
                            layoutManager.spanCount = newColumns
                            layoutManager.requestLayout()
                        }
                    }
                }
            }
        }

        // Performs the first load for the restored or default filter.
        loadItems()
        AppLogger.info("MobileMyListsFragment: Initialized with $columns columns")
    }

    private fun loadItems() {
        // Cancelling the previous job also aborts its withContext block, so only the latest
        // filter's result reaches the views.
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) {
                // Each branch returns a List<FavoriteItem>, so every filter is rendered by the
                // same grid adapter. An unrecognized key falls through to the "all" branch.
                when (selectedFilter) {
                    "movies" -> favoritesManager.getFavorites().filter { !it.isSeries }
                    "series" -> favoritesManager.getFavorites().filter { it.isSeries }
                    "watching" -> {
                        // 1. Load watch history
                        val history = synchronized(HistoryManager.LOCK) {
                            // History is read while holding HistoryManager.LOCK, which serializes
                            // this read with any other code that synchronizes on the same lock.
                            historyManager.loadHistory()
                        }.associateBy { it.vodId }
                        // 2. Load favorites (contains posters as fallback)
                        val favorites = favoritesManager.getFavorites().associateBy { it.vodId }
                        // 3. Load watched episodes
                        val allEpisodes = watchedEpisodesManager.loadWatchedEpisodes()
                        // Episodes with a null or empty categoryName are kept as series. Only
                        // episodes whose category isSeriesCategory rejects are dropped.
                        val seriesOnly = allEpisodes.filter { ep ->
                            ep.categoryName.isNullOrEmpty() ||
                                    WatchedEpisodesManager.CategoryChecker.isSeriesCategory(ep.categoryName)
                        }
                        // 4. Group by seriesId and build InProgressSeries
                        val episodesBySeries = seriesOnly.groupBy { it.seriesId }
                        // mapNotNull discards any group for which fromWatchedEpisodes returns
                        // null. The remaining series are ordered by LastWatchedComparator.
                        val inProgressSeries = episodesBySeries.mapNotNull { (_, eps) ->
                            InProgressSeries.fromWatchedEpisodes(eps)
                        }.sortedWith(LastWatchedComparator())
                        // 5. Convert to FavoriteItems with poster enrichment
                        inProgressSeries.map { series ->
                            val historyItem = history[series.seriesId]
                            // Both lookup maps are keyed by vodId and matched against seriesId, so
                            // a series without a history or favorite entry simply gets nulls here.
                            val favItem = favorites[series.seriesId]
                            // Each image field falls back from the series itself to history, then
                            // to favorites. For example, a null seriesPoster with a history poster
                            // "a.jpg" yields "a.jpg". addedTimestamp carries lastWatchedAt.
                            FavoriteItem(
                                vodId = series.seriesId,
                                name = series.seriesName,
                                poster = series.seriesPoster ?: historyItem?.poster ?: favItem?.poster,
                                screenshotUri = series.seriesScreenshotUri ?: historyItem?.screenshotUri ?: favItem?.screenshotUri,
                                isSeries = true,
                                year = null,
                                rating = null,
                                addedTimestamp = series.lastWatchedAt,
                                categoryName = series.categoryName
                            )
                        }
                    }
                    "history" -> synchronized(HistoryManager.LOCK) {
                        // History uses the same lock as the "watching" branch, and each entry is
                        // converted through toFavoriteItem.
                        historyManager.loadHistory()
                    }.map { it.toFavoriteItem() }
                    else -> favoritesManager.getFavorites() // "all"
                }
            }

            // This skips all view updates if the fragment has been detached or its view destroyed
            // while the IO work ran.
            if (!isAdded || view == null) return@launch

            // setItems only swaps the list reference, so notifyDataSetChanged is needed for the
            // grid to rebind.
            gridAdapter.setItems(items)
            gridAdapter.notifyDataSetChanged()

            // The empty-state text depends on the filter. A key outside these five leaves whatever
            // icon and text were shown last.
            if (items.isEmpty()) {
                emptyState.visibility = View.VISIBLE
                myListsGrid.visibility = View.GONE
                when (selectedFilter) {
                    "movies" -> {
                        emptyIcon.setImageResource(R.drawable.ic_mylists_movie)
                        emptyText.text = "No favorite movies"
                        emptySubtitle.text = "Your favorite movies will appear here"
                    }
                    "series" -> {
                        emptyIcon.setImageResource(R.drawable.ic_mylists_series)
                        emptyText.text = "No favorite series"
                        emptySubtitle.text = "Your favorite series will appear here"
                    }
                    "watching" -> {
                        emptyIcon.setImageResource(R.drawable.ic_mylists_playing)
                        emptyText.text = "Nothing in progress"
                        emptySubtitle.text = "Series you start watching will appear here"
                    }
                    "history" -> {
                        emptyIcon.setImageResource(R.drawable.ic_mylists_clock)
                        emptyText.text = "No watch history"
                        emptySubtitle.text = "Your recently played items will appear here"
                    }
                    "all" -> {
                        emptyIcon.setImageResource(R.drawable.ic_favorite_border)
                        emptyText.text = "No favorites yet"
                        emptySubtitle.text = "Add movies and series to your favorites"
                    }
                }
            } else {
                emptyState.visibility = View.GONE
                myListsGrid.visibility = View.VISIBLE
            }

            AppLogger.info("MobileMyListsFragment: Loaded ${items.size} items for filter '$selectedFilter'")
        }
    }

    private fun navigateToDetail(item: FavoriteItem) {
        // The bundle holds the item as JSON under "vodItemJson" plus the raw categoryName, which
        // may be null.
        val intent = Bundle().apply {
            // Null fields are replaced before serialization: poster, screenshot and year become
            // "", and rating becomes "0.0". is_series is sent as the string "1" or "0".
            val json = com.google.gson.Gson().toJson(mapOf(
                "id" to item.vodId,
                "name" to item.name,
                "pic" to (item.poster ?: ""),
                "screenshot_uri" to (item.screenshotUri ?: ""),
                "is_series" to if (item.isSeries) "1" else "0",
                "year" to (item.year ?: ""),
                "rating_imdb" to (item.rating ?: "0.0")
            ))
            putString("vodItemJson", json)
            putString("categoryName", item.categoryName)
        }
        // If navigation throws, for example because the destination is not reachable from the
        // current graph, the error is logged instead of crashing.
        try {
            if (item.isSeries) {
                findNavController().navigate(R.id.mobileSeriesDetailFragment, intent)
            } else {
                findNavController().navigate(R.id.mobileMovieDetailFragment, intent)
            }
        } catch (e: Exception) {
            AppLogger.error(e, "MobileMyListsFragment: Navigation failed for ${item.name}")
        }
    }

    // ---------- FilterChipAdapter ----------

    class FilterChipAdapter(
        @JvmField
        val onFilterSelected: (String) -> Unit
    ) : RecyclerView.Adapter<FilterChipAdapter.FilterChipViewHolder>() {

        /**
         * Each pair is a key and its label. The keys must match the strings tested in loadItems,
         * and list order sets chip order and selectedPosition indexes.
         */
        @JvmField
        val filters = listOf(
            "all" to "All",
            "movies" to "Movies",
            "series" to "Series",
            "watching" to "Watching",
            "history" to "History"
        )
        /**
         * An index into filters; the chip at this index is drawn with the selected background.
         */
        @JvmField
        var selectedPosition = 0

        class FilterChipViewHolder(textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterChipViewHolder {
            val textView = LayoutInflater.from(parent.context).inflate(R.layout.item_category_chip, parent, false)
            /**
             * The item_category_chip root must be a TextView, or this cast throws.
             */
            return FilterChipViewHolder(textView as TextView)
        }

        override fun onBindViewHolder(holder: FilterChipViewHolder, position: Int) {
            val (key, label) = filters[position]
            val textView = holder.itemView as TextView
            textView.text = label
            textView.apply {
                if (position == selectedPosition) {
                    setBackgroundResource(R.drawable.chip_selected_background)
                    setTextColor(context.getColor(R.color.text_primary))
                } else {
                    setBackgroundResource(R.drawable.chip_unselected_background)
                    setTextColor(context.getColor(R.color.text_secondary))
                }
            }
            textView.setOnClickListener {
                // The position is read at click time rather than captured at bind time, because
                // bindings can shift. NO_POSITION means the holder is not currently placed.
                val pos = holder.adapterPosition
                // Tapping the chip that is already selected does nothing, so it never triggers a
                // reload.
                if (pos != RecyclerView.NO_POSITION && pos != selectedPosition) {
                    val oldPosition = selectedPosition
                    selectedPosition = pos
                    // Both the old and new chips are rebound so their backgrounds swap, and only
                    // then is the callback fired with the new key.
                    notifyItemChanged(oldPosition)
                    notifyItemChanged(selectedPosition)
                    onFilterSelected(filters[pos].first)
                }
            }
        }

        override fun getItemCount(): Int = filters.size
    }

    // ---------- VodGridAdapter ----------

    class VodGridAdapter(
        @JvmField
        val onItemClick: (FavoriteItem) -> Unit
    ) : RecyclerView.Adapter<VodGridAdapter.VodCardViewHolder>() {

        /**
         * This list is replaced wholesale by setItems and is never changed in place.
         */
        private var items: List<FavoriteItem> = emptyList()

        class VodCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val poster: ImageView = view.findViewById(R.id.vod_poster)
            val title: TextView = view.findViewById(R.id.vod_title)
            val ratingOverlay: LinearLayout = view.findViewById(R.id.rating_overlay)
            val ratingText: TextView = view.findViewById(R.id.rating_text)
            val favoriteIcon: ImageView = view.findViewById(R.id.favorite_icon)
        }

        fun setItems(newItems: List<FavoriteItem>) {
            items = newItems
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodCardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vod_card_mobile, parent, false)
            return VodCardViewHolder(view)
        }

        override fun onBindViewHolder(holder: VodCardViewHolder, position: Int) {
            val item = items[position]
            holder.title.text = item.name

            // Poster image
            item.imageUrl?.let { url ->
                holder.poster.load(url) {
                    crossfade(true)
                    placeholder(R.color.panel_background)
                    error(R.color.panel_background)
                    transformations(RoundedCornersTransformation(8f, 8f, 0f, 0f))
                }
            } ?: run {
                // The placeholder color is set explicitly so that a recycled holder does not keep
                // the previous item's poster.
                holder.poster.setImageResource(R.color.panel_background)
            }

            // Rating overlay
            if (!item.rating.isNullOrBlank() && item.rating != "0.0") {
                holder.ratingText.text = item.rating
                holder.ratingOverlay.visibility = View.VISIBLE
            } else {
                holder.ratingOverlay.visibility = View.GONE
            }

            // Hide heart icon in My Lists
            holder.favoriteIcon.visibility = View.GONE

            // Click handling
            holder.itemView.setOnClickListener {
                // The click listener captures the item bound at this position, and that item is
                // what gets passed to navigateToDetail.
                onItemClick(item)
            }
        }

        /**
         * The count follows the last list given to setItems, starting at zero.
         */
        override fun getItemCount(): Int = items.size
    }
}
