/*
 * Shows a queue of AudioTrack rows, reusing TrackListAdapter's view holder and diff callback. Rows
 * are numbered from 1, and the row whose id equals playingId is marked. Changing playingId rebinds
 * only the rows of the old and new ids, not the whole list. A tap goes through
 * DispatchingClickListener, which is given this adapter and the row's track.
 */
package app.beldatix

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.AudioTrack
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment

/** The now-playing queue: track rows with the playing one marked; a tap goes to [onTrackClick]. */
class NowPlayingTrackAdapter(
    @JvmField val onTrackClick: (AudioTrack) -> Any?,
) : ListAdapter<AudioTrack, TrackListAdapter.TrackViewHolder>(TrackListAdapter.TrackDiffCallback()) {

    /** Id of the playing track; its row is marked. */
    var playingId: String? = null
        set(value) {
            // Setting the same id does nothing. The old id is kept so that both rows redraw: going
            // from "a" to "b" notifies two rows, and going from null to "b" notifies one.
            if (field == value) return
            val old = field
            field = value
            currentList.forEachIndexed { index, track ->
                if (track.id == old || track.id == value) notifyItemChanged(index)
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackListAdapter.TrackViewHolder =
        TrackListAdapter.TrackViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_audio_track_mobile, parent, false)
        )

    override fun onBindViewHolder(holder: TrackListAdapter.TrackViewHolder, position: Int) {
        val track = getItem(position)
        holder.trackNumber?.text = (position + 1).toString()
        holder.trackName.text = TrackListAdapter.numberPrefix.replaceFirst(track.name, "")
        val seconds = track.getDurationSeconds()
        // A duration of zero or less leaves the field blank. Seconds are scaled by 1000 before
        // formatting, so 95 becomes 95000.
        holder.trackDuration.text = if (seconds > 0) MobileAudioNowPlayingFragment.formatTime(seconds * 1000) else ""
        holder.setPlaying(track.id == playingId)
        holder.itemView.setOnClickListener(DispatchingClickListener(this, 0, track))
    }
}
