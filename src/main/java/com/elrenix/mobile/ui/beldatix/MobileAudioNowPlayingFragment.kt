/*
 * Renders playback state from the activity-scoped view model into one view tree, hosted either in
 * a bottom sheet or as a standalone screen. onViewCreated binds the widgets, attaches the click,
 * seek and queue listeners, starts the ambient renderer, and then subscribes to the view model's
 * live data on the view lifecycle. The companion's refreshState and renderQueue are the shared
 * paths that push track, progress, cover and queue into the widgets, and both return early once
 * the view is gone. The cover is reloaded only when its URL differs from shownCoverUrl, which is
 * cleared for every new view. While isSeeking is true, progress updates leave the seek bar and the
 * elapsed time alone.
 */
package com.elrenix.mobile.ui.beldatix

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beldatix.AmbientBlurRenderer
import app.beldatix.BeldaTixViewModel
import app.beldatix.ErrorToastCallback
import app.beldatix.NowPlayingActionListener
import app.beldatix.NowPlayingBackCallback
import app.beldatix.NowPlayingLoadObserver
import app.beldatix.NowPlayingOverflowListener
import app.beldatix.NowPlayingRefreshObserver
import app.beldatix.NowPlayingRepeatListener
import app.beldatix.NowPlayingRepeatObserver
import app.beldatix.NowPlayingSeekListener
import app.beldatix.NowPlayingTrackAdapter
import app.beldatix.NowPlayingTracksObserver
import app.beldatix.PlayPauseStateObserver
import app.beldatix.ShuffleStateObserver
import app.beldatix.SleepTimerLabelUpdater
import app.beldatix.TrackSelectionHandler
import app.beldatix.TracksLoadedCallback
import coil.Coil
import coil.request.ImageRequest
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.AudioTrack
import java.util.Locale

/**
 * The audio club's now-playing view: in the club screen's bottom sheet ([isEmbedded], argument
 * `sheet_mode`) or as its own screen. Cover over blurred artwork, seek bar, transport with
 * shuffle and repeat, the play queue, and the overflow sheet with the sleep timer.
 */
class MobileAudioNowPlayingFragment : Fragment() {

    companion object {
        const val DEFAULT_ID = 0
        const val instanceFlags = 0
        const val ARG_SHEET_MODE = "sheet_mode"

        /** Shows the current track, its progress and its place in the queue. */
        @JvmStatic
        fun refreshState(fragment: MobileAudioNowPlayingFragment) {
            // Observers can still fire after the view is gone, when the bound widgets belong to a
            // discarded layout, so nothing is updated then.
            if (fragment.view == null) return
            val vm = fragment.viewModel
            val track = vm.currentTrack.value
            val album = vm.selectedAlbum.value
            fragment.titleView.text = track?.name.orEmpty()
            // ifEmpty turns an empty performer into null, so the elvis falls back to the album's
            // performer, and an empty label is shown when neither has one.
            fragment.artistView.text = track?.performerName?.ifEmpty { null } ?: album?.performerName.orEmpty()
            // The track's cover takes priority over the album's, and the URL is null when neither
            // has one.
            val coverUrl = track?.fullCoverUrl ?: album?.fullCoverUrl
            // Comparing with the URL last shown stops repeated refreshes, such as each position
            // tick, from restarting the image and blur loads.
            if (coverUrl != fragment.shownCoverUrl) {
                fragment.shownCoverUrl = coverUrl
                fragment.showCover(coverUrl)
            }
            val position = vm.position.value ?: 0
            val duration = vm.duration.value ?: 0
            if (!fragment.isSeeking) {
                // Scales the position to per-mille of the duration. For example, 90,000 of 240,000
                // ms gives 375. toLong keeps position*1000 from overflowing Int once the position
                // passes about 2,147,483 ms (roughly 35 minutes). A zero or unknown duration shows
                // 0.
                fragment.seekBar.progress = if (duration > 0) (position.toLong() * 1000 / duration).toInt() else 0
                fragment.timeCurrent.text = formatTime(position)
            }
            // The total time is written even during a drag, because only the thumb and the elapsed
            // time are guarded by isSeeking.
            fragment.timeTotal.text = formatTime(duration)
            // Hands the adapter the playing track's id, which is null when there is no current
            // track.
            fragment.queueAdapter.playingId = track?.id
        }

        /** The queue to show: [tracks], or the open album's tracks while no queue is loaded. */
        @JvmStatic
        fun updateTracks(fragment: MobileAudioNowPlayingFragment, tracks: List<AudioTrack>) {
            // A non-empty queue is used as is, and when both lists are empty or missing, an empty
            // list clears the queue view.
            renderQueue(fragment, tracks.ifEmpty { fragment.viewModel.tracks.value.orEmpty() })
        }

        @JvmStatic
        fun renderQueue(fragment: MobileAudioNowPlayingFragment, tracks: List<AudioTrack>) {
            if (fragment.view == null) return
            fragment.queueAdapter.submitList(tracks)
            // Set again after submitList so that a newly shown list learns the playing id even if
            // no track change follows.
            fragment.queueAdapter.playingId = fragment.viewModel.currentTrack.value?.id
        }

        /** Milliseconds as m:ss, or h:mm:ss from an hour. */
        @JvmStatic
        fun formatTime(ms: Int): String {
            // Negative input counts as 0, and integer division drops the leftover milliseconds.
            // For example, 3,725,000 ms is 3725 s, giving hours 1, minutes 2 and seconds 5, which
            // formats as 1:02:05, while 65,000 ms gives 1:05.
            val totalSeconds = (ms.coerceAtLeast(0)) / 1000
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            else String.format(Locale.US, "%d:%02d", minutes, seconds)
        }
    }

    /**
     * Scoped to the activity, so the embedded and the standalone fragment read the same playback
     * state. The factory comes from the application object.
     */
    val viewModel: BeldaTixViewModel by activityViewModels {
        (requireActivity().application as ShowBoxApplication).viewModelFactory
    }

    lateinit var btnRepeat: ImageView
    lateinit var btnShuffle: View
    lateinit var btnPlayPause: ImageView
    lateinit var sleepTimerChip: TextView
    lateinit var timeCurrent: TextView
    private lateinit var timeTotal: TextView
    private lateinit var titleView: TextView
    private lateinit var artistView: TextView
    private lateinit var coverView: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var queueAdapter: NowPlayingTrackAdapter
    private var ambientRenderer: AmbientBlurRenderer? = null
    /**
     * URL last handed to showCover. refreshState compares against it to skip reloads.
     */
    private var shownCoverUrl: String? = null

    /** True while the user drags the seek bar, so progress updates leave it alone. */
    @JvmField
    var isSeeking: Boolean = false

    /**
     * Without arguments, or without the flag, the fragment counts as a standalone screen.
     */
    fun isEmbedded(): Boolean = arguments?.getBoolean(ARG_SHEET_MODE) == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_audio_now_playing_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        btnRepeat = view.findViewById(R.id.btn_np_repeat)
        btnShuffle = view.findViewById(R.id.btn_np_shuffle)
        btnPlayPause = view.findViewById(R.id.btn_np_play_pause)
        sleepTimerChip = view.findViewById(R.id.np_sleep_timer_chip)
        timeCurrent = view.findViewById(R.id.np_time_current)
        timeTotal = view.findViewById(R.id.np_time_total)
        titleView = view.findViewById(R.id.np_title)
        artistView = view.findViewById(R.id.np_artist)
        coverView = view.findViewById(R.id.np_cover)
        seekBar = view.findViewById(R.id.np_seekbar)
        // A new view shows no loaded cover yet, so clearing the remembered URL makes the first
        // refresh load it.
        shownCoverUrl = null

        view.findViewById<View>(R.id.btn_np_close).setOnClickListener(NowPlayingActionListener(this, 0))
        btnShuffle.setOnClickListener(NowPlayingActionListener(this, 1))
        view.findViewById<View>(R.id.btn_np_prev).setOnClickListener(NowPlayingOverflowListener(this, 0))
        view.findViewById<View>(R.id.btn_np_overflow).setOnClickListener(NowPlayingOverflowListener(this, 1))
        view.findViewById<View>(R.id.btn_np_next).setOnClickListener(NowPlayingRepeatListener(this, 0))
        btnRepeat.setOnClickListener(NowPlayingRepeatListener(this, 1))
        btnPlayPause.setOnClickListener { viewModel.togglePlayPause() }
        seekBar.setOnSeekBarChangeListener(NowPlayingSeekListener(this))

        queueAdapter = NowPlayingTrackAdapter(TrackSelectionHandler(this))
        view.findViewById<RecyclerView>(R.id.np_queue).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = queueAdapter
        }

        // Two ambient views are handed to the renderer together with the view lifecycle owner. Its
        // callback tints the seek bar's progress and thumb with the accent colour it reports.
        ambientRenderer = AmbientBlurRenderer(
            requireContext(),
            viewLifecycleOwner,
            view.findViewById(R.id.np_ambient_a),
            view.findViewById(R.id.np_ambient_b),
        ) { accent ->
            seekBar.progressTintList = ColorStateList.valueOf(accent)
            seekBar.thumbTintList = ColorStateList.valueOf(accent)
        }

        // Only the standalone screen marks now-playing as open and registers a back callback. The
        // callback is tied to the view lifecycle, so it is removed with the view.
        if (!isEmbedded()) {
            viewModel.setNowPlayingOpen(true)
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, NowPlayingBackCallback(this))
        }

        val owner = viewLifecycleOwner
        // Every observer is bound to the view lifecycle owner, so observers stop with the view and
        // a re-created view subscribes afresh. LiveData delivers the latest value to an active
        // observer, so the widgets fill right away.
        viewModel.currentTrack.observe(owner) { refreshState(this) }
        viewModel.position.observe(owner, NowPlayingRefreshObserver(this)::invoke)
        viewModel.duration.observe(owner, NowPlayingLoadObserver(this)::invoke)
        viewModel.playing.observe(owner, PlayPauseStateObserver(this)::invoke)
        viewModel.shuffleEnabled.observe(owner, ShuffleStateObserver(this)::invoke)
        viewModel.repeatMode.observe(owner, NowPlayingRepeatObserver(this)::invoke)
        viewModel.countdownRemaining.observe(owner, SleepTimerLabelUpdater(this)::invoke)
        viewModel.queue.observe(owner, NowPlayingTracksObserver(this)::invoke)
        viewModel.tracks.observe(owner, TracksLoadedCallback(this)::invoke)
        viewModel.errorMessage.observe(owner, ErrorToastCallback(this)::invoke)
    }

    override fun onDestroyView() {
        // Dropping the reference turns later ambientRenderer?.load calls in showCover into no-ops
        // for the old views.
        ambientRenderer = null
        super.onDestroyView()
    }

    /** Plays the queue track [id]; the playing one starts again. */
    fun playTrack(id: String) {
        // Searches the queue first, then the album's tracks. The current track is the last resort
        // for an id found in neither list, and an id matching nothing does nothing.
        val track = (viewModel.queue.value.orEmpty() + viewModel.tracks.value.orEmpty()).firstOrNull { it.id == id }
            ?: viewModel.currentTrack.value?.takeIf { it.id == id }
            ?: return
        TrackSelectionHandler(this).invoke(track)
    }

    /** The bottom sheet opened or closed. */
    fun onSheetExpandedChanged(expanded: Boolean) {
        viewModel.setExpanded(expanded)
        // Expanding pulls the current state into the widgets without waiting for the next observed
        // change.
        if (expanded) refreshState(this)
    }

    private fun showCover(url: String?) {
        // The ambient background follows every cover change, including a change to no cover.
        ambientRenderer?.load(url)
        if (url == null) {
            // Without a URL the album icon is set directly and no request is made.
            coverView.setImageResource(R.drawable.ic_album)
            return
        }
        // Coil loads into coverView with the album icon as both placeholder and error image, and
        // crossfades the result in. enqueue returns at once and the image arrives asynchronously.
        val request = ImageRequest.Builder(coverView.context)
            .data(url)
            .target(coverView)
            .placeholder(R.drawable.ic_album)
            .error(R.drawable.ic_album)
            .crossfade(true)
            .build()
        Coil.imageLoader(coverView.context).enqueue(request)
    }
}
