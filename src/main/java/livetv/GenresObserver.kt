package livetv

import androidx.lifecycle.Observer
import com.elrenix.mobile.data.models.ChannelGenre
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/**
 * New genre list: the genre selector shows "All" (the null entry) and then the genres, keeping
 * the selected genre selected.
 */
class GenresObserver(private val fragment: MobileLiveTvFragment) : Observer<List<ChannelGenre>> {
    override fun onChanged(value: List<ChannelGenre>) {
        val entries: List<ChannelGenre?> = listOf(null) + value
        val selected = fragment.selectedGenre
        val index = if (selected == null) 0 else entries.indexOfFirst { it?.id == selected.id }.coerceAtLeast(0)
        fragment.genreSidebarAdapter?.let { adapter ->
            adapter.genres = entries
            adapter.selectedIndex = index
            adapter.notifyDataSetChanged()
        }
        fragment.genreChipAdapter?.let { adapter ->
            adapter.genres = entries
            adapter.selectedIndex = index
            adapter.notifyDataSetChanged()
        }
    }
}
