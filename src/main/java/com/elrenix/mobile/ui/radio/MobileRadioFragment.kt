/*
 * Shows a searchable list of radio stations with a "now playing" card. onViewCreated binds the
 * views, wires search, pull-to-refresh and playback buttons, and subscribes small observer classes
 * to the view model's LiveData streams so each stream updates one part of the screen. The view
 * model is scoped to the activity, so station data, the search query and playback state outlive
 * this fragment's view. Stations load once when the view model has none. onResume starts a
 * background refresh when the cached list has gone stale. Both refresh paths go through the view
 * model's isRefreshing flag.
 */
package com.elrenix.mobile.ui.radio

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.RadioStation
import com.elrenix.mobile.ui.main.MobileMainActivity
import app.radio.RadioClickListener
import app.radio.StationPlayHandler
import kotlinx.coroutines.launch

class MobileRadioFragment : Fragment() {

    companion object {
        const val DEFAULT_INDEX = 0
        const val instanceFlags = 0
    }

    /**
     * Resolved from the activity through the application's appServices factory, so every fragment
     * of that activity shares one instance and coroutines launched in its viewModelScope keep
     * running after this view is destroyed.
     */
    val viewModel: RadioViewModel by activityViewModels {
        (requireActivity().application as ShowBoxApplication).appServices
    }

    /**
     * All of these are assigned in onViewCreated; touching one earlier throws
     * UninitializedPropertyAccessException, and after the view is destroyed they still point at
     * the old views.
     */
    lateinit var btnBack: ImageView
    lateinit var searchInput: EditText
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var stationList: RecyclerView
    lateinit var loadingIndicator: ProgressBar
    lateinit var emptyState: LinearLayout
    lateinit var emptyText: TextView
    lateinit var nowPlayingCard: LinearLayout
    lateinit var nowPlayingName: TextView
    lateinit var nowPlayingStatus: TextView
    lateinit var btnPlayPause: ImageView
    lateinit var btnStop: ImageView
    /**
     * Read by StationListUpdater whenever the station list changes.
     */
    lateinit var stationAdapter: RadioStationHandler

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_radio_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        btnBack = view.findViewById(R.id.btn_back)
        searchInput = view.findViewById(R.id.search_input)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        stationList = view.findViewById(R.id.station_list)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        emptyState = view.findViewById(R.id.empty_state)
        emptyText = view.findViewById(R.id.empty_text)
        nowPlayingCard = view.findViewById(R.id.now_playing_card)
        nowPlayingName = view.findViewById(R.id.now_playing_name)
        nowPlayingStatus = view.findViewById(R.id.now_playing_status)
        btnPlayPause = view.findViewById(R.id.btn_now_playing_play_pause)
        btnStop = view.findViewById(R.id.btn_now_playing_stop)

        btnBack.setOnClickListener {
            (activity as? MobileMainActivity)?.performBack()
        }

        // A row tap builds a StationPlayHandler around this fragment and invokes it with the
        // tapped station.
        stationAdapter = RadioStationHandler { station -> StationPlayHandler(this).invoke(station) }
        stationList.layoutManager = LinearLayoutManager(requireContext())
        stationList.adapter = stationAdapter

        // The refresh runs in viewModelScope rather than the view's lifecycle, and goes through
        // the private refreshStations guard so it cannot overlap a refresh already in flight.
        swipeRefresh.setOnRefreshListener {
            viewModel.viewModelScope.launch {
                refreshStations()
            }
        }
        swipeRefresh.setColorSchemeResources(R.color.showbox_blue)

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit: it stores the query, with a null Editable becoming an empty
            // string, then re-filters immediately, with no debounce.
            override fun afterTextChanged(s: Editable?) {
                viewModel.searchQuery = s?.toString() ?: ""
                viewModel.applyFiltersAndSort()
            }
        })

        nowPlayingCard.setOnClickListener {
            RadioClickListener(this, 0).onClick(it)
        }

        // If getPlayer returns null the tap does nothing. The icon is not changed here; it changes
        // only when playbackStatusLive reports the new status.
        btnPlayPause.setOnClickListener {
            viewModel.getPlayer(requireContext())?.let { player ->
                if (player.isPlaying()) {
                    player.pause()
                } else {
                    player.resume()
                }
            }
        }

        // The card is hidden at once instead of waiting for currentStation to emit an empty name.
        btnStop.setOnClickListener {
            viewModel.stopRadio(requireContext())
            nowPlayingCard.visibility = View.GONE
        }

        // Observers are tied to viewLifecycleOwner and registered only after every view is bound,
        // so they never write into missing or stale views.
        viewModel.stationListLive.observe(viewLifecycleOwner, StationListUpdater(this))

        viewModel.loadingLive.observe(viewLifecycleOwner, LoadingStateObserver(this))

        viewModel.currentStation.observe(viewLifecycleOwner) { com.elrenix.mobile.ui.radio.NowPlayingUpdater(this).invoke(it) }

        viewModel.playbackStatusLive.observe(viewLifecycleOwner, PlaybackStatusUpdater(this))

        viewModel.emptyTextLive.observe(viewLifecycleOwner, EmptyTextObserver(this))

        // Loads only when stationsLive has no value or an empty list; a view recreated over an
        // already populated view model skips the load.
        val currentStations = viewModel.stationsLive.value
        if (currentStations.isNullOrEmpty()) {
            val vm = viewModel
            vm.viewModelScope.launch {
                vm.loadStations(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh in the background when the cached list is older than the refresh interval
        val vm = viewModel
        // The conditions short-circuit in order, so compareAndSet claims the flag only when the
        // cache is non-empty and stale. For example, with a 600000 ms interval, lastRefreshedAt at
        // 1000000 and now at 1700000, the difference of 700000 is at least 600000, so a refresh
        // starts. elapsedRealtime is monotonic, so wall-clock changes do not affect this check.
        if (vm.cachedStations.isNotEmpty() &&
            SystemClock.elapsedRealtime() - vm.lastRefreshedAt >= vm.refreshIntervalMs &&
            vm.isRefreshing.compareAndSet(false, true)
        ) {
            vm.viewModelScope.launch { vm.refreshStations() }
        }
    }

    private class StationListUpdater(private val fragment: MobileRadioFragment) : Observer<List<RadioStation>> {
        override fun onChanged(stations: List<RadioStation>) {
            // submitList computes the difference against the current list off the main thread,
            // using StationDiffCallback.
            fragment.stationAdapter.submitList(stations)
        }
    }

    /**
     * Both branches clear the pull-to-refresh spinner so it never shows alongside the progress
     * bar. The empty state is hidden while loading but is never shown again here;
     * EmptyTextObserver decides that.
     */
    private class LoadingStateObserver(private val fragment: MobileRadioFragment) : Observer<Boolean> {
        override fun onChanged(loading: Boolean) {
            if (loading) {
                fragment.loadingIndicator.visibility = View.VISIBLE
                fragment.emptyState.visibility = View.GONE
                fragment.swipeRefresh.isRefreshing = false
            } else {
                fragment.loadingIndicator.visibility = View.GONE
                fragment.swipeRefresh.isRefreshing = false
            }
        }
    }

    private class NowPlayingUpdater(private val fragment: MobileRadioFragment) : Observer<String?> {
        override fun onChanged(name: String?) {
            // Both null and an empty name hide the card.
            if (name.isNullOrEmpty()) {
                fragment.nowPlayingCard.visibility = View.GONE
            } else {
                fragment.nowPlayingCard.visibility = View.VISIBLE
                fragment.nowPlayingName.text = name
            }
        }
    }

    private class PlaybackStatusUpdater(private val fragment: MobileRadioFragment) : Observer<String?> {
        override fun onChanged(status: String?) {
            fragment.nowPlayingStatus.text = status ?: ""
            // PLAYING and BUFFERING both show the pause icon; any other status, including null,
            // shows play. The raw status string is displayed as is.
            val isPlaying = status == "PLAYING" || status == "BUFFERING"
            fragment.btnPlayPause.setImageResource(
                if (isPlaying) R.drawable.ic_baseline_pause_24 else R.drawable.ic_baseline_play_arrow_24
            )
        }
    }

    private class EmptyTextObserver(private val fragment: MobileRadioFragment) : Observer<String?> {
        override fun onChanged(text: String?) {
            // An empty or null message hides the empty-state block; any text shows it.
            if (text.isNullOrEmpty()) {
                fragment.emptyState.visibility = View.GONE
            } else {
                fragment.emptyState.visibility = View.VISIBLE
                fragment.emptyText.text = text
            }
        }
    }

    /**
     * Player callbacks go through mainThreadPost onto the main looper. The trailing lambda shows
     * any message as a short toast, using the context captured when the call was made.
     */
    private fun playStation(station: RadioStation) {
        val ctx = requireContext()
        val uiHandler = Handler(Looper.getMainLooper())

        viewModel.playStation(
            context = ctx,
            station = station,
            mainThreadPost = { runnable -> uiHandler.post(runnable) }
        ) { message ->
            android.widget.Toast.makeText(ctx, message, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    private suspend fun refreshStations() {
        // If another refresh already holds the flag, this returns without refreshing. In that case
        // the swipe spinner clears only when loadingLive next emits.
        if (!viewModel.isRefreshing.compareAndSet(false, true)) return
        viewModel.refreshStations()
    }

    // Adapter
    class RadioStationHandler(
        @JvmField val onStationClick: (RadioStation) -> Unit
    ) : ListAdapter<RadioStation, RadioStationHandler.StationViewHolder>(StationDiffCallback()) {

        /**
         * Compared with each station's id during binding. Rows pick up a new value only when they
         * are next bound.
         */
        @JvmField var selectedId: String? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_radio_station_mobile, parent, false)
            return StationViewHolder(view)
        }

        override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
            val station = getItem(position)
            // Here "playing" only means the row's id equals selectedId; the player state is not
            // consulted.
            val isPlaying = station.id == selectedId

            holder.stationName.text = station.name
            // A station numbered 5 shows as "#5".
            holder.stationNumber.text = "#${station.number}"

            // now playing indicator
            holder.nowPlayingIndicator.visibility = if (isPlaying) View.VISIBLE else View.GONE
            holder.stationIcon.setColorFilter(
                if (isPlaying) holder.itemView.context.getColor(R.color.showbox_blue)
                else holder.itemView.context.getColor(R.color.text_secondary)
            )

            // highlight playing station
            if (isPlaying) {
                holder.stationName.setTextColor(holder.itemView.context.getColor(R.color.showbox_blue))
            } else {
                holder.stationName.setTextColor(holder.itemView.context.getColor(R.color.text_primary))
            }

            // The listener is set again on every bind, so a recycled holder reports the station it
            // currently shows rather than an earlier one.
            holder.itemView.setOnClickListener {
                onStationClick(station)
            }
        }

        /**
         * Child views are looked up once per holder, not on each bind.
         */
        class StationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val stationIcon: ImageView = view.findViewById(R.id.station_icon)
            val stationName: TextView = view.findViewById(R.id.station_name)
            val stationNumber: TextView = view.findViewById(R.id.station_number)
            val nowPlayingIndicator: ImageView = view.findViewById(R.id.now_playing_indicator)
        }

        class StationDiffCallback : DiffUtil.ItemCallback<RadioStation>() {
            override fun areItemsTheSame(oldItem: RadioStation, newItem: RadioStation): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: RadioStation, newItem: RadioStation): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }
}
