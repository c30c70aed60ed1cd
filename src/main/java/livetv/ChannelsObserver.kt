package livetv

import androidx.lifecycle.Observer
import com.elrenix.mobile.data.models.Channel
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/** New channel list: kept as the fragment's full list, counted per genre for the sidebar, shown. */
class ChannelsObserver(private val fragment: MobileLiveTvFragment) : Observer<List<Channel>> {
    override fun onChanged(value: List<Channel>) {
        fragment.allChannels = value
        fragment.genreSidebarAdapter?.let { adapter ->
            adapter.genreCounts = value.groupingBy { it.genreId }.eachCount()
            adapter.notifyDataSetChanged()
        }
        fragment.refreshChannelList(false)
    }
}
