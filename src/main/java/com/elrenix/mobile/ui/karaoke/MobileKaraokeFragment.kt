/*
 * Shows a searchable grid of karaoke songs with a horizontal row of letter chips that filter it.
 * onViewCreated binds the views, gets a KaraokeViewModel built over the application's session
 * manager, and observes its songs, loading, letter, error and empty-text LiveData. It then sets up
 * the adapters, scroll paging, swipe refresh and search, and starts the first loads. Chip clicks,
 * song clicks, scrolling and search are passed to app.karaoke handler objects that receive the
 * fragment itself, and its views and adapters are public lateinit fields. Those fields must be set
 * before any handler or observer runs.
 */
package com.elrenix.mobile.ui.karaoke

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.karaoke.AlphabetListHandler
import app.karaoke.ChipSelectHandler
import app.karaoke.EmptyTextHandler
import app.karaoke.KaraokeViewModel
import app.karaoke.ScrollListener
import app.karaoke.SearchTextWatcher
import app.karaoke.SongPlayHandler
import app.ui.BaseActivity
import app.karaoke.KaraokeViewModelFactory
import app.repository.KaraokeRepository
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.KaraokeSong
import kotlinx.coroutines.launch

/**
 * Mobile Karaoke Fragment
 * Browse and play karaoke songs
 */
class MobileKaraokeFragment : Fragment() {

    /**
     * Assigned in onViewCreated; because the provider is scoped to this fragment, the same
     * instance comes back when the view is rebuilt.
     */
    lateinit var viewModel: KaraokeViewModel

    /**
     * Re-bound every time the view is created; reading any of them before onViewCreated throws
     * because they are lateinit.
     */
    lateinit var btnBack: ImageView
    lateinit var searchInput: EditText
    lateinit var alphabetChips: RecyclerView
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var songGrid: RecyclerView
    lateinit var loadingIndicator: ProgressBar
    lateinit var emptyState: LinearLayout
    lateinit var emptyText: TextView

    /**
     * Created in onViewCreated after the observers are registered; the song observer still finds
     * songAdapter set because LiveData delivers only once the view lifecycle is started, after
     * onViewCreated returns.
     */
    lateinit var songAdapter: SongAdapter
    lateinit var alphabetAdapter: AlphabetAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_karaoke_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Initialize views
        btnBack = view.findViewById(R.id.btn_back)
        searchInput = view.findViewById(R.id.search_input)
        alphabetChips = view.findViewById(R.id.alphabet_chips)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        songGrid = view.findViewById(R.id.song_grid)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        emptyState = view.findViewById(R.id.empty_state)
        emptyText = view.findViewById(R.id.empty_text)

        // Back button
        btnBack.setOnClickListener { requireActivity().onBackPressed() }

        // Setup ViewModel
        val application = requireActivity().application as ShowBoxApplication
        val repository = KaraokeRepository(application.sessionManager)
        val viewModelFactory = KaraokeViewModelFactory(repository)
        // The factory and repository are used only when no KaraokeViewModel exists yet for this
        // fragment; otherwise the provider returns the existing one.
        viewModel = ViewModelProvider(this, viewModelFactory).get(KaraokeViewModel::class.java)

        // Observe data
        viewModel.filteredSongsView.observe(viewLifecycleOwner) { songs ->
            songAdapter.submitList(songs)
            // An empty list shows the empty state, and a non-empty one hides it, including any
            // error message the error observer put there.
            emptyState.visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
        }

        // Picks one of two indicators: loading with 0 items shows the full-screen spinner, and
        // loading with items already shown uses the pull-to-refresh spinner instead.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            loadingIndicator.visibility = if (isLoading && songAdapter.itemCount == 0) View.VISIBLE else View.GONE
            swipeRefresh.isRefreshing = isLoading && songAdapter.itemCount > 0
        }

        viewModel.abcItemsView.observe(viewLifecycleOwner) { ranges ->
            AlphabetListHandler(this).invoke(ranges)
        }

        // A null message is ignored, so clearing the error does not hide the empty state; only a
        // new song list does.
        viewModel.errorMessageView.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                emptyText.setText(message)
                emptyState.visibility = View.VISIBLE
            }
        }

        viewModel.emptyText.observe(viewLifecycleOwner) { text -> EmptyTextHandler(this).invoke(text) }

        // Initialize adapters
        alphabetAdapter = AlphabetAdapter(::onAlphabetClick)
        // Chips scroll horizontally in a single row.
        alphabetChips.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        alphabetChips.setAdapter(alphabetAdapter)

        songAdapter = SongAdapter(::onSongClick)
        // Songs are laid out two per row.
        songGrid.layoutManager = GridLayoutManager(requireContext(), 2)
        songGrid.setAdapter(songAdapter)
        // Both this listener and the paging listener below are called on every scroll event.
        songGrid.addOnScrollListener(ScrollListener(this))

        // Load more songs when the grid is scrolled near its end
        songGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                // A null loading value counts as idle. With 40 items, paging starts once position
                // 35 or later is visible. onScrolled fires many times per fling, so repeat calls
                // are held off only while isLoading is true.
                if (viewModel.isLoading.value != true &&
                    lastVisible >= layoutManager.itemCount - 5
                ) {
                    viewModel.loadMoreSongs()
                }
            }
        })

        // Swipe to refresh
        swipeRefresh.setOnRefreshListener {
            // The true argument marks a user refresh, unlike the argument-free first load below.
            viewModel.loadSongs(true)
        }
        swipeRefresh.setColorSchemeResources(R.color.showbox_blue)

        // Search
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A new SearchTextWatcher is made for each edit and given the fragment, not this
                // anonymous watcher.
                SearchTextWatcher(this@MobileKaraokeFragment).afterTextChanged(s)
            }
        })

        // Load data
        viewModel.viewModelScope.launch { viewModel.loadAbcList() }
        // Runs right away without waiting for the letter list launched above, so both loads can be
        // in flight at once.
        viewModel.loadSongs()
    }

    /** The host activity, for ScrollListener to tell the main screen about scrolling. */
    fun getBaseActivity(): BaseActivity? = activity as? BaseActivity

    /**
     * Receives the chip's id, not its position.
     */
    private fun onAlphabetClick(id: String) {
        ChipSelectHandler(this).invoke(id)
    }

    private fun onSongClick(song: KaraokeSong) {
        // SongPlayHandler opens the player on the song's stream; a song without one is only logged.
        SongPlayHandler(this).invoke(song)
    }

    companion object {
        /**
         * Index of the chip highlighted before any click.
         */
        const val DEFAULT_SELECTION = 0
    }

    /**
     * id keys the chip for diffing; the whole-value equality of the data class decides whether a
     * chip with the same id is rebound.
     */
    data class AlphabetChip(
        @JvmField val id: String,
        val label: String,
        val selected: Boolean
    )

    class AlphabetAdapter(
        @JvmField val onChipClick: (String) -> Unit
    ) : ListAdapter<AlphabetChip, AlphabetAdapter.AlphabetViewHolder>(AlphabetDiffCallback()) {

        /**
         * Selection is tracked by adapter position, not chip id, so a new chip list keeps the
         * highlight on the same index.
         */
        @JvmField var selectedPosition = DEFAULT_SELECTION

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlphabetViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_chip, parent, false)
            return AlphabetViewHolder(view)
        }

        override fun onBindViewHolder(holder: AlphabetViewHolder, position: Int) {
            val chip = getItem(position)
            val isSelected = position == selectedPosition

            holder.chipText.setText(chip.label)
            holder.chipText.setSelected(isSelected)
            holder.itemView.setSelected(isSelected)

            // The position is read at click time because the bound position can be stale. For
            // example, going from chip 0 to chip 3 rebinds both so only chip 3 shows as selected,
            // and then reports chip 3's id.
            holder.itemView.setOnClickListener {
                val prevPosition = selectedPosition
                selectedPosition = holder.bindingAdapterPosition
                notifyItemChanged(prevPosition)
                notifyItemChanged(selectedPosition)
                onChipClick(chip.id)
            }
        }

        class AlphabetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val chipText: TextView = view.findViewById(R.id.chip_text)
        }

        class AlphabetDiffCallback : DiffUtil.ItemCallback<AlphabetChip>() {
            override fun areItemsTheSame(oldItem: AlphabetChip, newItem: AlphabetChip): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: AlphabetChip, newItem: AlphabetChip): Boolean {
                return oldItem == newItem
            }
        }
    }

    class SongAdapter(
        @JvmField val onSongClick: (KaraokeSong) -> Unit
    ) : ListAdapter<KaraokeSong, SongAdapter.SongViewHolder>(SongDiffCallback()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_karaoke_song_mobile, parent, false)
            return SongViewHolder(view)
        }

        override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
            val song = getItem(position)

            // The artist line is shown as it is, even when it is empty.
            holder.artistText.setText(song.artistName)
            // Show song title (or name if title is empty)
            holder.titleText.setText(if (song.songTitle.isNotEmpty()) song.songTitle else song.name)

            // The listener keeps the song bound here, and rebinding replaces it.
            holder.itemView.setOnClickListener { onSongClick(song) }
        }

        class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val artistText: TextView = view.findViewById(R.id.song_artist)
            val titleText: TextView = view.findViewById(R.id.song_title)
        }

        class SongDiffCallback : DiffUtil.ItemCallback<KaraokeSong>() {
            /**
             * Songs with equal ids are treated as the same row, so changed fields update that row
             * in place rather than replacing it.
             */
            override fun areItemsTheSame(oldItem: KaraokeSong, newItem: KaraokeSong): Boolean {
                return oldItem.id == newItem.id
            }

            /**
             * Decides, through KaraokeSong's equals, whether a matching row needs rebinding.
             */
            override fun areContentsTheSame(oldItem: KaraokeSong, newItem: KaraokeSong): Boolean {
                return oldItem == newItem
            }
        }
    }
}
